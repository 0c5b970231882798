/*
 * Request body whose fields Gson writes under the JSON keys named in the annotations. It has the
 * same keys as TicketAreaResponseModel plus vendibile, so a response can be copied into a request
 * field by field. Unlike that class it is neither Parcelable nor Serializable, so as it stands it
 * cannot be put into a Bundle or an Intent extra.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

public class TicketsForAreaRequestModel{

    @SerializedName("bacino")
    private String bacino;

    /**
     * Boxed Boolean, so there are three states: true, false, and null when never set. How null is
     * written depends on the Gson configuration; by default Gson leaves null fields out of the
     * JSON.
     */
    @SerializedName("vendibile")
    private Boolean vendibile;

    @SerializedName("lat_partenza")
    private String latPartenza;

    @SerializedName("lng_partenza")
    private String lngPartenza;

    @SerializedName("lat_arrivo")
    private String latArrivo;

    @SerializedName("lng_arrivo")
    private String lngArrivo;

    @SerializedName("partenza")
    private String partenza;

    @SerializedName("arrivo")
    private String arrivo;

    public TicketsForAreaRequestModel() {
    }

    /**
     * Takes its arguments in field declaration order, with vendibile second; every value is stored
     * unchanged.
     */
    public TicketsForAreaRequestModel(String bacino, Boolean vendibile, String latPartenza, String lngPartenza, String latArrivo, String lngArrivo, String partenza, String arrivo) {
        this.bacino = bacino;
        this.vendibile = vendibile;
        this.latPartenza = latPartenza;
        this.lngPartenza = lngPartenza;
        this.latArrivo = latArrivo;
        this.lngArrivo = lngArrivo;
        this.partenza = partenza;
        this.arrivo = arrivo;
    }

    public String getBacino() {
        return bacino;
    }

    public Boolean getVendibile() {
        return vendibile;
    }

    public String getLatPartenza() {
        return latPartenza;
    }

    public String getLngPartenza() {
        return lngPartenza;
    }

    public String getLatArrivo() {
        return latArrivo;
    }

    public String getLngArrivo() {
        return lngArrivo;
    }

    public String getPartenza() {
        return partenza;
    }

    public String getArrivo() {
        return arrivo;
    }

    public void setBacino(String bacino) {
        this.bacino = bacino;
    }

    public void setVendibile(Boolean vendibile) {
        this.vendibile = vendibile;
    }

    public void setLatPartenza(String latPartenza) {
        this.latPartenza = latPartenza;
    }

    public void setLngPartenza(String lngPartenza) {
        this.lngPartenza = lngPartenza;
    }

    public void setLatArrivo(String latArrivo) {
        this.latArrivo = latArrivo;
    }

    public void setLngArrivo(String lngArrivo) {
        this.lngArrivo = lngArrivo;
    }

    public void setPartenza(String partenza) {
        this.partenza = partenza;
    }

    public void setArrivo(String arrivo) {
        this.arrivo = arrivo;
    }
}
