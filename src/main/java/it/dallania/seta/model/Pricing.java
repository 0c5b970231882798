/*
 * Carries a fare result: a list of Tariff entries, a note, two messages for an unreached zone, a
 * crossed-zones string, and the departure and arrival points as Spot objects. Every field is
 * package-private with a getter and setter and no validation.
 */
package it.dallania.seta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Pricing implements Serializable{
	/**
	 * Starts as an empty list so getTariffe is non-null on a new object; setTariffe(null) can
	 * still make it null.
	 */
	List<Tariff> tariffe = new ArrayList<Tariff>();
	String note;
	String zona_non_raggiunta_msg;
	String zona_non_raggiunta_email;
	String zone_attraversate;
	/**
	 * Both Spot ends stay null until set.
	 */
	Spot partenza;
	Spot arrivo;

	public List<Tariff> getTariffe() {
		return tariffe;
	}

	public void setTariffe(List<Tariff> tariffe) {
		this.tariffe = tariffe;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getZona_non_raggiunta_msg() {
		return zona_non_raggiunta_msg;
	}

	public void setZona_non_raggiunta_msg(String zona_non_raggiunta_msg) {
		this.zona_non_raggiunta_msg = zona_non_raggiunta_msg;
	}

	public String getZona_non_raggiunta_email() {
		return zona_non_raggiunta_email;
	}

	public void setZona_non_raggiunta_email(String zona_non_raggiunta_email) {
		this.zona_non_raggiunta_email = zona_non_raggiunta_email;
	}

	public String getZone_attraversate() {
		return zone_attraversate;
	}

	public void setZone_attraversate(String zone_attraversate) {
		this.zone_attraversate = zone_attraversate;
	}

	public Spot getPartenza() {
		return partenza;
	}

	public void setPartenza(Spot partenza) {
		this.partenza = partenza;
	}

	public Spot getArrivo() {
		return arrivo;
	}

	public void setArrivo(Spot arrivo) {
		this.arrivo = arrivo;
	}

	/**
	 * Static nested, so a Spot can be made without a Pricing; the no-argument constructor leaves
	 * zone and address null, while the two-argument one fills both.
	 */
	public static class Spot {
		String zona;
		String indirizzo;

		public Spot() {
		}

		public Spot(String zona, String indirizzo) {
			this.zona = zona;
			this.indirizzo = indirizzo;
		}

		public String getZona() {
			return zona;
		}

		public void setZona(String zona) {
			this.zona = zona;
		}

		public String getIndirizzo() {
			return indirizzo;
		}

		public void setIndirizzo(String indirizzo) {
			this.indirizzo = indirizzo;
		}
	}

}
