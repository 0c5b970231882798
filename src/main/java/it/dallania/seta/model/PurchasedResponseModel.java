package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's purchases: rows under "data", paging under "meta".
 * SerializedName is needed: API naming convention is different from Android Java Coding Conventions.
 */
public class PurchasedResponseModel {

    @SerializedName("data")
    private List<PurchaseData> data;

    @SerializedName("meta")
    private Meta meta;

    public List<PurchaseData> getData() {
        return data;
    }

    public void setData(List<PurchaseData> data) {
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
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

        public void setDataOraAcquisto(String dataOraAcquisto) {
            this.dataOraAcquisto = dataOraAcquisto;
        }

        public String getCodicePagamento() {
            return codicePagamento;
        }

        public void setCodicePagamento(String codicePagamento) {
            this.codicePagamento = codicePagamento;
        }

        public String getImporto() {
            return importo;
        }

        public void setImporto(String importo) {
            this.importo = importo;
        }

        public String getStato() {
            return stato;
        }

        public void setStato(String stato) {
            this.stato = stato;
        }
    }

    /**
     * Paging data. A missing key reads as 0.
     */
    public static class Meta {

        @SerializedName("last_page")
        private int lastPage;

        @SerializedName("per_page")
        private int perPage;

        public int getLastPage() {
            return lastPage;
        }

        public void setLastPage(int lastPage) {
            this.lastPage = lastPage;
        }

        public int getPerPage() {
            return perPage;
        }

        public void setPerPage(int perPage) {
            this.perPage = perPage;
        }
    }
}
