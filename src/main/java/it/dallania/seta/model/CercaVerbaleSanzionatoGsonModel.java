/*
 * Holds nine strings: CodiceFiscale, Cognome, Nome and DataNascita, each with a Tutore
 * counterpart, plus CustomData. Every field defaults to null, and the accessors pass values
 * straight through without validation or formatting.
 */
package it.dallania.seta.model;

public class CercaVerbaleSanzionatoGsonModel {

    private String CodiceFiscale;
    /**
     * The Tutore fields mirror the four base fields one to one, and nothing ties their presence to
     * one another, so each may be null independently.
     */
    private String CodiceFiscaleTutore;
    private String Cognome;
    private String CognomeTutore;
    private String CustomData;
    /**
     * Dates are plain strings here, so no date parsing or format check takes place.
     */
    private String DataNascita;
    private String DataNascitaTutore;
    private String Nome;
    private String NomeTutore;

    public String getCodiceFiscale() {
        return CodiceFiscale;
    }

    public void setCodiceFiscale(String CodiceFiscale) {
        this.CodiceFiscale = CodiceFiscale;
    }

    public String getCodiceFiscaleTutore() {
        return CodiceFiscaleTutore;
    }

    public void setCodiceFiscaleTutore(String CodiceFiscaleTutore) {
        this.CodiceFiscaleTutore = CodiceFiscaleTutore;
    }

    public String getCognome() {
        return Cognome;
    }

    public void setCognome(String Cognome) {
        this.Cognome = Cognome;
    }

    public String getCognomeTutore() {
        return CognomeTutore;
    }

    public void setCognomeTutore(String CognomeTutore) {
        this.CognomeTutore = CognomeTutore;
    }

    public String getCustomData() {
        return CustomData;
    }

    public void setCustomData(String CustomData) {
        this.CustomData = CustomData;
    }

    public String getDataNascita() {
        return DataNascita;
    }

    public void setDataNascita(String DataNascita) {
        this.DataNascita = DataNascita;
    }

    public String getDataNascitaTutore() {
        return DataNascitaTutore;
    }

    public void setDataNascitaTutore(String DataNascitaTutore) {
        this.DataNascitaTutore = DataNascitaTutore;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String Nome) {
        this.Nome = Nome;
    }

    public String getNomeTutore() {
        return NomeTutore;
    }

    public void setNomeTutore(String NomeTutore) {
        this.NomeTutore = NomeTutore;
    }
}
