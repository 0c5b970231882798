/*
 * Builds the add-to-cart body: setTariffs takes the rows, each a tariff id with its quantity, and
 * Gson writes them under the keys named in SerializedName.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body that adds tariffs to the cart: {"tariffs":[{"id":..,"amount":..}]}.
 */
public class TicketsToCartRequestModel {

    @SerializedName("tariffs")
    private List<TariffItem> tariffs;

    public List<TariffItem> getTariffs() {
        return tariffs;
    }

    public void setTariffs(List<TariffItem> tariffs) {
        this.tariffs = tariffs;
    }

    /**
     * One tariff id with the quantity to add.
     */
    public static class TariffItem {

        @SerializedName("id")
        private int id;

        @SerializedName("amount")
        private int amount;

        /**
         * Both values are fixed here because there are no setters; two of tariff 5 is new
         * TariffItem(5, 2).
         */
        public TariffItem(int id, int amount) {
            this.id = id;
            this.amount = amount;
        }

        public int getId() {
            return id;
        }

        public int getAmount() {
            return amount;
        }
    }
}
