/*
 * Read-only model filled by Gson from snake_case JSON keys such as linea and ora_inizio into
 * English-named private fields. It has getters only, so values come from deserialization; start
 * and end times stay strings.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LineTable implements Serializable
{

    public String getLineId() {
        return lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndNode() {
        return endNode;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getDestinationName() {
        return destinationName;
    }

    /**
     * linea fills the id and linea_custom the name; the mapping follows these annotation strings,
     * so renaming a field alone does not change which key it reads.
     */
    @SerializedName("linea")
    private String lineId;

    @SerializedName("linea_custom")
    private String lineName;

    @SerializedName("ora_inizio")
    private String startTime;

    @SerializedName("ora_fine")
    private String endTime;

    @SerializedName("nodo_fine")
    private String endNode;

    @SerializedName("icona")
    private String iconURL;

    @SerializedName("destinazione")
    private String destinationName;

}
