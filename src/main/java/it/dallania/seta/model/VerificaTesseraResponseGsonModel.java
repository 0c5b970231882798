/*
 * Outer wrapper holding a single tessera object; getTessera returns null when none was set.
 */
package it.dallania.seta.model;

public class VerificaTesseraResponseGsonModel {
    private VerificaTesseraTesseraGsonModel tessera;

    public VerificaTesseraTesseraGsonModel getTessera() {
        return tessera;
    }

    public void setTessera(VerificaTesseraTesseraGsonModel tessera) {
        this.tessera = tessera;
    }
}
