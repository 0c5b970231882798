package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request model sent to the API to check card data.
 * SerializedName is needed: API naming convention is different from Android Java Coding Conventions.
 */
public class CardDataCheckRequestModel {

    /**
     * Sent under the JSON key card_data. With default settings, Gson omits it while it is null.
     */
    @SerializedName ("card_data")
    private String cardData;
 
    public String getCardData() {
        return cardData;
    }

    public void setCardData(String cardData) {
        this.cardData = cardData;
    }

}
