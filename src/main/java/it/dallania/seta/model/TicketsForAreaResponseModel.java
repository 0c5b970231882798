/*
 * Holds a parsed response with two Location values, a zone message, a list of Tariffa entries and
 * a note. The fields carry no @SerializedName, so a name-based mapper such as Gson matches JSON
 * keys to the field names exactly as written, underscores included, and renaming a field breaks
 * that match. The nested static classes can be created on their own, without an outer instance.
 */
package it.dallania.seta.model;

import java.util.List;

public class TicketsForAreaResponseModel {

    private Location partenza;

	private Location arrivo;

	private String messaggio_zone;

	/**
	 * Stays null, not an empty list, when never set, so callers must check it before iterating.
	 */
	private List<Tariffa> tariffe;

	private String note;


    public Location getPartenza() {
        return partenza;
    }

    public void setPartenza(Location partenza) {
        this.partenza = partenza;
    }

    public Location getArrivo() {
        return arrivo;
    }

    public void setArrivo(Location arrivo) {
        this.arrivo = arrivo;
    }

    public String getMessaggio_zone() {
        return messaggio_zone;
    }

    public void setMessaggio_zone(String messaggio_zone) {
        this.messaggio_zone = messaggio_zone;
    }

    public List<Tariffa> getTariffe() {
        return tariffe;
    }

    public void setTariffe(List<Tariffa> tariffe) {
        this.tariffe = tariffe;
    }

    /**
     * Zone code, zone name and address string used for the partenza and arrivo values, all kept as
     * plain strings with no parsing.
     */
    public static class Location {

        private String zona;

        private String zona_nome;

        private String indirizzo;

        public String getZona() {
            return zona;
        }

        public void setZona(String zona) {
            this.zona = zona;
        }

        public String getZona_nome() {
            return zona_nome;
        }

        public void setZona_nome(String zona_nome) {
            this.zona_nome = zona_nome;
        }

        public String getIndirizzo() {
            return indirizzo;
        }

        public void setIndirizzo(String indirizzo) {
            this.indirizzo = indirizzo;
        }
    }

    /**
     * One tariff entry: a numeric id, title and subtitle text, cost as text, column, position, and
     * the minuti_validita and n_zone_attraversate counts, plus amount.
     */
    public static class Tariffa {

        private int id;

        private String titolo_ecommerce;

        private String sottotitolo_ecommerce;

        /**
         * Kept as a String, so any total needs it parsed first; this class performs no numeric
         * check.
         */
        private String costo;

        private int colonna;

        private int posizione;

        private int minuti_validita;

        /**
         * Set to 0 on construction. A mapper that calls the no-arg constructor keeps this 0 when
         * the JSON has no amount key, and in this class only the setter changes it.
         */
        private int amount = 0;

        private int n_zone_attraversate;


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitolo_ecommerce() {
            return titolo_ecommerce;
        }

        public void setTitolo_ecommerce(String titolo_ecommerce) {
            this.titolo_ecommerce = titolo_ecommerce;
        }

        public String getSottotitolo_ecommerce() {
            return sottotitolo_ecommerce;
        }

        public void setSottotitolo_ecommerce(String sottotitolo_ecommerce) {
            this.sottotitolo_ecommerce = sottotitolo_ecommerce;
        }

        public String getCosto() {
            return costo;
        }

        public void setCosto(String costo) {
            this.costo = costo;
        }

        public int getColonna() {
            return colonna;
        }

        public void setColonna(int colonna) {
            this.colonna = colonna;
        }

        public int getPosizione() {
            return posizione;
        }

        public void setPosizione(int posizione) {
            this.posizione = posizione;
        }

        public int getMinuti_validita() {
            return minuti_validita;
        }

        public void setMinuti_validita(int minuti_validita) {
            this.minuti_validita = minuti_validita;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getN_zone_attraversate() {
            return n_zone_attraversate;
        }

        public void setN_zone_attraversate(int n_zone_attraversate) {
            this.n_zone_attraversate = n_zone_attraversate;
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
