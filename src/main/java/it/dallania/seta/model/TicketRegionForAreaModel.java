/*
 * Serializable holder for one item's description text and its longitude and latitude.
 */
package it.dallania.seta.model;

import java.io.Serializable;

public class TicketRegionForAreaModel implements Serializable {

    String itemDescription;

    /**
     * Boxed Double rather than double, so an unset coordinate stays null, and callers that unbox
     * it must check for null first.
     */
    Double itemLongitude;

    Double itemLatitude;


    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public Double getItemLongitude() {
        return itemLongitude;
    }

    public void setItemLongitude(Double itemLongitude) {
        this.itemLongitude = itemLongitude;
    }

    public Double getItemLatitude() {
        return itemLatitude;
    }

    public void setItemLatitude(Double itemLatitude) {
        this.itemLatitude = itemLatitude;
    }
}
