/*
 * Holds one record's codes and texts as strings, alongside two int identifiers, IdVerbale and
 * Numero.
 */
package it.dallania.seta.model;

public class CercaVerbaleVerbaleGsonModel {

    private String CodiceInfrazione;
    private String CustomData;
    /**
     * DataVerbale is kept as text without any parsing.
     */
    private String DataVerbale;
    private String DescrizioneInfrazione;
    /**
     * IdVerbale starts at -1, so an unset value reads -1 rather than 0.
     */
    private int IdVerbale = -1;
    /**
     * Numero is an int here but a String in CercaVerbaleGsonModel, so moving a value between the
     * two needs an explicit conversion.
     */
    private int Numero = -1;
    private String Serie;

    public String getCodiceInfrazione() {
        return CodiceInfrazione;
    }

    public void setCodiceInfrazione(String CodiceInfrazione) {
        this.CodiceInfrazione = CodiceInfrazione;
    }

    public String getCustomData() {
        return CustomData;
    }

    public void setCustomData(String CustomData) {
        this.CustomData = CustomData;
    }

    public String getDataVerbale() {
        return DataVerbale;
    }

    public void setDataVerbale(String DataVerbale) {
        this.DataVerbale = DataVerbale;
    }

    public String getDescrizioneInfrazione() {
        return DescrizioneInfrazione;
    }

    public void setDescrizioneInfrazione(String DescrizioneInfrazione) {
        this.DescrizioneInfrazione = DescrizioneInfrazione;
    }

    public int getIdVerbale() {
        return IdVerbale;
    }

    public void setIdVerbale(int IdVerbale) {
        this.IdVerbale = IdVerbale;
    }

    public int getNumero() {
        return Numero;
    }

    public void setNumero(int Numero) {
        this.Numero = Numero;
    }

    public String getSerie() {
        return Serie;
    }

    public void setSerie(String Serie) {
        this.Serie = Serie;
    }
}
