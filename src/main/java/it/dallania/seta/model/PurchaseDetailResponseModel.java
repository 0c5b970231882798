/*
 * Gson model of a purchase-detail response: the top-level "data" object parses into
 * PurchaseDetailData, holding buyer name, surname, email, a state, an amount, payment and purchase
 * timestamps, and a list of Riga entries, each with a title, state and serial number. The amount
 * and both timestamps stay as strings, so any number or date parsing happens outside this model.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchaseDetailResponseModel {

    /**
     * Static nested, so Gson can build it without an enclosing instance.
     */
    public static class PurchaseDetailData {

        @SerializedName("nome")
        private String nome;

        @SerializedName("cognome")
        private String cognome;

        @SerializedName("email")
        private String email;

        @SerializedName("stato")
        private String stato;

        /**
         * Kept as a String; Gson also accepts a JSON number here and stores its text.
         */
        @SerializedName("importo")
        private String importo;

        /**
         * Declared as Object, so Gson fills it with whatever JSON type arrives: a String, a Double
         * for any number, a Map or List for objects and arrays, or null. Check the type before
         * casting.
         */
        @SerializedName("codice_pagamento")
        private Object codicePagamento;

        /**
         * Both timestamps keep the server's text format unchanged.
         */
        @SerializedName("data_ora_pagamento")
        private String dataOraPagamento;

        @SerializedName("data_ora_acquisto")
        private String dataOraAcquisto;

        /**
         * Null, not empty, when "righe" is absent.
         */
        @SerializedName("righe")
        private List<Riga> righe;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getCognome() {
            return cognome;
        }

        public void setCognome(String cognome) {
            this.cognome = cognome;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getStato() {
            return stato;
        }

        public void setStato(String stato) {
            this.stato = stato;
        }

        public String getImporto() {
            return importo;
        }

        public void setImporto(String importo) {
            this.importo = importo;
        }

        public Object getCodicePagamento() {
            return codicePagamento;
        }

        public void setCodicePagamento(Object codicePagamento) {
            this.codicePagamento = codicePagamento;
        }

        public String getDataOraPagamento() {
            return dataOraPagamento;
        }

        public void setDataOraPagamento(String dataOraPagamento) {
            this.dataOraPagamento = dataOraPagamento;
        }

        public String getDataOraAcquisto() {
            return dataOraAcquisto;
        }

        public void setDataOraAcquisto(String dataOraAcquisto) {
            this.dataOraAcquisto = dataOraAcquisto;
        }

        public List<Riga> getRighe() {
            return righe;
        }

        public void setRighe(List<Riga> righe) {
            this.righe = righe;
        }

    }

    /**
     * One entry of "righe"; it has its own "stato", separate from the purchase-level one.
     */
    public static class Riga {

        @SerializedName("titolo")
        private String titolo;

        @SerializedName("stato")
        private String stato;

        @SerializedName("serial_number")
        private String serialNumber;

        public String getTitolo() {
            return titolo;
        }

        public void setTitolo(String titolo) {
            this.titolo = titolo;
        }

        public String getStato() {
            return stato;
        }

        public void setStato(String stato) {
            this.stato = stato;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

    }

    /**
     * Null when the response has no "data" key, so getData() needs a null check before reading its
     * fields.
     */
    @SerializedName("data")
    private PurchaseDetailData data;

    public PurchaseDetailData getData() {
        return data;
    }

    public void setData(PurchaseDetailData data) {
        this.data = data;
    }

}
