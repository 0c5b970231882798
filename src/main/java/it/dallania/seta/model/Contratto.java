package it.dallania.seta.model;

import java.io.Serializable;

/**
 * One subscription type that can be bought for a card. importo and commissione are in cents,
 * scadenza in epoch milliseconds. origine and destinazione are "" for contracts without a route.
 */
public class Contratto implements Serializable {

    long idContratto;
    int tipo;
    String nomeContratto;
    int importo;
    int commissione;
    String origine;
    String destinazione;
    long scadenza;

    public long getIdContratto() {
        return idContratto;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getNomeContratto() {
        return nomeContratto;
    }

    public int getImporto() {
        return importo;
    }

    public int getCommissione() {
        return commissione;
    }

    public void setCommissione(int commissione) {
        this.commissione = commissione;
    }

    public String getOrigine() {
        return origine;
    }

    public String getDestinazione() {
        return destinazione;
    }

    public void setDestinazione(String destinazione) {
        this.destinazione = destinazione;
    }

    public long getScadenza() {
        return scadenza;
    }
}
