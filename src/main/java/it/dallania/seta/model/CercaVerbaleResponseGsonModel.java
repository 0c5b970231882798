/*
 * Groups one lookup reply: Importi amounts, Sanzionato and Verbale records, a Msg text and an
 * integer Result.
 */
package it.dallania.seta.model;

public class CercaVerbaleResponseGsonModel {

    /**
     * The nested records stay null until they are set or present in the input.
     */
    private CercaVerbaleImportiGsonModel Importi;
    private String Msg;
    /**
     * Result starts at -1, so it reads -1 unless a value is supplied by the input or set through
     * setResult.
     */
    private int Result = -1;
    private CercaVerbaleSanzionatoGsonModel Sanzionato;
    private CercaVerbaleVerbaleGsonModel Verbale;

    public CercaVerbaleImportiGsonModel getImporti() {
        return Importi;
    }

    public void setImporti(CercaVerbaleImportiGsonModel Importi) {
        this.Importi = Importi;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        this.Msg = msg;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        this.Result = Result;
    }

    public CercaVerbaleSanzionatoGsonModel getSanzionato() {
        return Sanzionato;
    }

    public void setSanzionato(CercaVerbaleSanzionatoGsonModel Sanzionato) {
        this.Sanzionato = Sanzionato;
    }

    public CercaVerbaleVerbaleGsonModel getVerbale() {
        return Verbale;
    }

    public void setVerbale(CercaVerbaleVerbaleGsonModel Verbale) {
        this.Verbale = Verbale;
    }
}
