/*
 * Gson model for a ticket detail response whose top-level data key fills the nested
 * TicketDetailData. Each nested field is private and bound by @SerializedName to a snake_case key,
 * so Java names can change but the annotation strings must match the incoming JSON. Values such as
 * data_ora_acquisto and scadenza stay strings, while id, n_zone_attraversate and minuti_validita
 * are ints.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

public class MyTicketDetailResponseModel
{
    public TicketDetailData getData() {
        return data;
    }

    public void setData(TicketDetailData data) {
        this.data = data;
    }

    /**
     * Stays null when the response has no data key, so callers of getData need a null check.
     */
    @SerializedName("data")
    private TicketDetailData data;

    /**
     * Static nested class, so Gson can create it without an enclosing MyTicketDetailResponseModel
     * instance.
     */
    public static class TicketDetailData{

        @SerializedName("id")
        private int id;

        /**
         * Kept as the raw string received; nothing decodes it here.
         */
        @SerializedName("qrcode")
        private String qrcode;

        @SerializedName("nominativo")
        private String nominativo;

        @SerializedName("titolo_titolo_viaggio")
        private String titoloTitoloViaggio;

        @SerializedName("codice_pagamento")
        private String codicePagamento;

        @SerializedName("data_ora_acquisto")
        private String dataOraAcquisto;

        @SerializedName("serial_number")
        private String serialNumber;

        /**
         * Accessors keep the lowercase n, as getnZoneAttraversate and setnZoneAttraversate; like
         * the other int fields it reads 0 when the key is absent, indistinguishable from a real 0.
         */
        @SerializedName("n_zone_attraversate")
        private int nZoneAttraversate;

        @SerializedName("minuti_validita")
        private int minutiValidita;

        @SerializedName("stato")
        private String stato;

        @SerializedName("scadenza")
        private String scadenza;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getNominativo() {
            return nominativo;
        }

        public void setNominativo(String nominativo) {
            this.nominativo = nominativo;
        }

        public String getTitoloTitoloViaggio() {
            return titoloTitoloViaggio;
        }

        public void setTitoloTitoloViaggio(String titoloTitoloViaggio) {
            this.titoloTitoloViaggio = titoloTitoloViaggio;
        }

        public String getCodicePagamento() {
            return codicePagamento;
        }

        public void setCodicePagamento(String codicePagamento) {
            this.codicePagamento = codicePagamento;
        }

        public String getDataOraAcquisto() {
            return dataOraAcquisto;
        }

        public void setDataOraAcquisto(String dataOraAcquisto) {
            this.dataOraAcquisto = dataOraAcquisto;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public int getnZoneAttraversate() {
            return nZoneAttraversate;
        }

        public void setnZoneAttraversate(int nZoneAttraversate) {
            this.nZoneAttraversate = nZoneAttraversate;
        }

        public int getMinutiValidita() {
            return minutiValidita;
        }

        public void setMinutiValidita(int minutiValidita) {
            this.minutiValidita = minutiValidita;
        }

        public String getStato() {
            return stato;
        }

        public void setStato(String stato) {
            this.stato = stato;
        }

        public String getScadenza() {
            return scadenza;
        }

        public void setScadenza(String scadenza) {
            this.scadenza = scadenza;
        }

    }

}
