/*
 * Gson wrapper reading the list from the JSON key orari; the getter returns the stored ArrayList
 * itself, null if the key was missing.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LinesTable implements Serializable
{

    public ArrayList<LineTable> getLineTableList() {
        return lineTableList;
    }

    @SerializedName("orari")
    private ArrayList<LineTable> lineTableList;

}
