/*
 * Gson model of the add-to-cart reply, mapping the JSON key carrello to an int with a bean-style
 * getter and setter.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

public class AddToCartResponseModel {

    @SerializedName("carrello")
    private int carrello;

    public AddToCartResponseModel() {
    }

    public AddToCartResponseModel(int carrello, int status) {
        this.carrello = carrello;
    }

    public int getCarrello() {
        return carrello;
    }

    public void setCarrello(int carrello) {
        this.carrello = carrello;
    }
}
