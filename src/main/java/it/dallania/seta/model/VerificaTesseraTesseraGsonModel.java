/*
 * Holds numero, errore and esito, plus a nested VerificaTesseraClienteGsonModel in the field
 * vtcgm, all reached only through plain getters and setters.
 */
package it.dallania.seta.model;

public class VerificaTesseraTesseraGsonModel {
    private String numero;
    private String errore;
    /**
     * Boxed Boolean, so it is null when never set; testing it directly in an if statement then
     * throws a NullPointerException.
     */
    private Boolean esito;
    private VerificaTesseraClienteGsonModel vtcgm;

    public VerificaTesseraClienteGsonModel getVtcgm() {
        return vtcgm;
    }

    public void setVtcgm(VerificaTesseraClienteGsonModel vtcgm) {
        this.vtcgm = vtcgm;
    }

    public String getErrore() {
        return errore;
    }

    public void setErrore(String errore) {
        this.errore = errore;
    }

    public Boolean getEsito() {
        return esito;
    }

    public void setEsito(Boolean esito) {
        this.esito = esito;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }
}
