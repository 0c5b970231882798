/*
 * Carries seven string values that Gson maps from the JSON keys named in the annotations, and that
 * Android can pass between components as a Parcelable. The Parcel constructor and writeToParcel
 * must handle the fields in the same order, because a Parcel stores values by position, not by
 * name. CREATOR is the entry point Android uses to rebuild an instance.
 */
package it.dallania.seta.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TicketAreaResponseModel implements Parcelable {

    @SerializedName("bacino")
    private String bacino;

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

    /**
     * Leaves every field null; callers then fill it through the setters.
     */
    public TicketAreaResponseModel() {
    }

    public TicketAreaResponseModel(String bacino, String latPartenza, String lngPartenza, String latArrivo, String lngArrivo, String partenza, String arrivo) {
        this.bacino = bacino;
        this.latPartenza = latPartenza;
        this.lngPartenza = lngPartenza;
        this.latArrivo = latArrivo;
        this.lngArrivo = lngArrivo;
        this.partenza = partenza;
        this.arrivo = arrivo;
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them; swapping only the latArrivo
     * and lngArrivo reads here would silently exchange those two values after a round trip.
     */
    protected TicketAreaResponseModel(Parcel in) {
        bacino = in.readString();
        latPartenza = in.readString();
        lngPartenza = in.readString();
        latArrivo = in.readString();
        lngArrivo = in.readString();
        partenza = in.readString();
        arrivo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bacino);
        dest.writeString(latPartenza);
        dest.writeString(lngPartenza);
        dest.writeString(latArrivo);
        dest.writeString(lngArrivo);
        dest.writeString(partenza);
        dest.writeString(arrivo);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android looks up this public static field by name to unparcel the type, so it must keep this
     * name and these modifiers.
     */
    public static final Creator<TicketAreaResponseModel> CREATOR = new Creator<TicketAreaResponseModel>() {
        @Override
        public TicketAreaResponseModel createFromParcel(Parcel source) {
            return new TicketAreaResponseModel(source);
        }

        @Override
        public TicketAreaResponseModel[] newArray(int size) {
            return new TicketAreaResponseModel[size];
        }
    };

    public String getBacino() {
        return bacino;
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
