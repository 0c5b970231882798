/*
 * Gson reads the JSON data array into CartItem entries and the meta object into Meta, whose count
 * is reached through getMeta().getCount(). Each CartItem maps snake_case keys to camelCase fields,
 * keeping the price as a String.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cart content returned by the API.
 * SerializedName is needed: API naming convention is different from Android Java Coding Conventions.
 */
public class CartResponseModel {

    /**
     * If the JSON lacks data, this field stays null; Gson does not substitute an empty list.
     */
    @SerializedName ("data")
    private List<CartItem> data;
    @SerializedName ("meta")
    private Meta meta;

    public List<CartItem> getData() {
        return data;
    }

    public void setData(List<CartItem> data) {
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }



    /**
     * Declared static nested so Gson can create it without an enclosing CartResponseModel
     * instance.
     */
    public static class  CartItem {
        @SerializedName ("id_titolo_viaggio")
        private int idTitoloViaggio;
        @SerializedName ("quantita")
        private int quantita;
        @SerializedName ("n_zone_attraversate")
        private int nZoneAttraversate;
        /**
         * The price is kept as the raw JSON string, so any numeric parsing or decimal formatting
         * happens outside this model.
         */
        @SerializedName ("prezzo")
        private String prezzo;
        @SerializedName ("minuti_validita")
        private int minutiValidita;
        /**
         * The JSON key descrizione lands in itemDescription, and the accessors follow that field
         * name.
         */
        @SerializedName ("descrizione")
        private String itemDescription;

        public int getIdTitoloViaggio() {
            return idTitoloViaggio;
        }

        public void setIdTitoloViaggio(int idTitoloViaggio) {
            this.idTitoloViaggio = idTitoloViaggio;
        }

        public int getQuantita() {
            return quantita;
        }

        public void setQuantita(int quantita) {
            this.quantita = quantita;
        }

        /**
         * The accessor names keep the lower-case n prefix, for example getnZoneAttraversate and
         * setnZoneAttraversate.
         */
        public int getnZoneAttraversate() {
            return nZoneAttraversate;
        }

        public void setnZoneAttraversate(int nZoneAttraversate) {
            this.nZoneAttraversate = nZoneAttraversate;
        }

        public String getPrezzo() {
            return prezzo;
        }

        public void setPrezzo(String prezzo) {
            this.prezzo = prezzo;
        }

        public int getMinutiValidita() {
            return minutiValidita;
        }

        public void setMinutiValidita(int minutiValidita) {
            this.minutiValidita = minutiValidita;
        }

        public String getItemDescription() {
            return itemDescription;
        }

        public void setItemDescription(String itemDescription) {
            this.itemDescription = itemDescription;
        }
    }


    public static class Meta {
        @SerializedName ("count")
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
