package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's purchases: rows under "data", paging under "meta" (as for the tickets).
 * SerializedName is needed: API naming convention is different from Android Java Coding Conventions.
 */
public class PurchasedResponseModel {

    @SerializedName("data")
    private List<PurchaseData> data;

    @SerializedName("meta")
    private MyTicketsResponseModel.Meta meta;

    public List<PurchaseData> getData() {
        return data;
    }

    public void setData(List<PurchaseData> data) {
        this.data = data;
    }

    public MyTicketsResponseModel.Meta getMeta() {
        return meta;
    }

    /**
     * One purchase. Amount and timestamp are kept as the strings received.
     */
    public static class PurchaseData {

        @SerializedName("id")
        private int id;

        @SerializedName("data_ora_acquisto")
        private String dataOraAcquisto;

        @SerializedName("codice_pagamento")
        private String codicePagamento;

        @SerializedName("importo")
        private String importo;

        @SerializedName("stato")
        private String stato;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDataOraAcquisto() {
            return dataOraAcquisto;
        }

        public String getCodicePagamento() {
            return codicePagamento;
        }

        public String getImporto() {
            return importo;
        }

        public String getStato() {
            return stato;
        }
    }
}
