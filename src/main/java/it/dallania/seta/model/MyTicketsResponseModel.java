package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's active tickets: rows under "data", paging under "meta".
 * SerializedName is needed: API naming convention is different from Android Java Coding Conventions.
 */
public class MyTicketsResponseModel {

    @SerializedName("data")
    private List<TicketData> data;

    @SerializedName("meta")
    private Meta meta;

    public List<TicketData> getData() {
        return data;
    }

    public void setData(List<TicketData> data) {
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * One ticket row. Same keys as MyTicketDetailResponseModel.TicketDetailData.
     */
    public static class TicketData {

        @SerializedName("id")
        private int id;

        @SerializedName("titolo_titolo_viaggio")
        private String titoloTitoloViaggio;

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

        public String getTitoloTitoloViaggio() {
            return titoloTitoloViaggio;
        }

        public int getnZoneAttraversate() {
            return nZoneAttraversate;
        }

        public int getMinutiValidita() {
            return minutiValidita;
        }

        public String getStato() {
            return stato;
        }

        public String getScadenza() {
            return scadenza;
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

        public int getPerPage() {
            return perPage;
        }
    }
}
