package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe che rappresenta le fermate
 */

public class Stops implements Serializable {

    /**
     * Lista delle fermate
     */
    @SerializedName("fermate")
    List<Stop> fermate = new ArrayList<>();

    /**
     * Restituisce tutte le fermate
     *
     * @return List
     */
    public List<Stop> getFermate() {
        // Returns the live list rather than a copy, so changes to it alter this object.
        return fermate;
    }

    /**
     * Imposta la lista delle fermate
     *
     * @param fermate la lista.
     */

    public void setFermate(List<Stop> fermate) {
        // Accepts null, which replaces the empty default, and getFermate() then returns null.
        this.fermate = fermate;
    }

}
