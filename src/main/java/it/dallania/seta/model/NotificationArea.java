/*
 * Holds one group of notification lines as Gson parses it from JSON with Italian keys, mapped to
 * English field names through SerializedName. Each area carries display data (name, title, two
 * icon URLs, a colour string), a favourite flag and its NotificationLine list. Being Serializable,
 * an area with its lines can be put whole into a Bundle or Intent extra.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NotificationArea implements Serializable {

    /**
     * The name is the only value NotificationAreaForPostAndDelete copies, sending it under the key
     * "categoria".
     */
    @SerializedName("nome")
    private String name;

    @SerializedName("icona")
    private String iconURL;

    @SerializedName("titolo")
    private String title;

    @SerializedName("colore")
    private String colorHEXString;

    @SerializedName("icona_linea")
    private String lineIconURL;

    /**
     * Same "preferita" key as NotificationLine uses; false when the JSON lacks it.
     */
    @SerializedName("preferita")
    private boolean favoriteArea;

    /**
     * Null, not an empty list, when "linee" is missing, since the field has no initializer.
     */
    @SerializedName("linee")
    private List<NotificationLine> lineList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconLink) {
        this.iconURL = iconLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColorHEXString() {
        return colorHEXString;
    }

    public void setColorHEXString(String colorHEXString) {
        this.colorHEXString = colorHEXString;
    }

    public String getLineIconURL() {
        return lineIconURL;
    }

    public void setLineIconURL(String lineIconLink) {
        this.lineIconURL = lineIconLink;
    }

    public boolean isFavoriteArea() {
        return favoriteArea;
    }

    public void setFavoriteArea(boolean favoriteArea) {
        this.favoriteArea = favoriteArea;
    }

    public List<NotificationLine> getLineList() {
        return lineList;
    }

    public void setLineList(List<NotificationLine> lineList) {
        this.lineList = lineList;
    }
}
