/*
 * Wraps a list of Contratto in the field result; serializing it works only if every element is
 * Serializable.
 */
package it.dallania.seta.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RicaricaContratto implements Serializable {

    ArrayList<Contratto> result;

    public ArrayList<Contratto> getResult() {
        return result;
    }

    public void setResult(ArrayList<Contratto> result) {
        this.result = result;
    }

}
