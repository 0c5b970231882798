package it.dallania.seta.model;

/**
 * Body of the user update (PUT /v1/user): name and surname only.
 */
public class EditUserRequestModel {

    String nome;
    String cognome;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }
}
