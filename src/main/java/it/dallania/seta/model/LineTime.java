/*
 * Serializable record holding a line number, pianificato and temporeale values, a destination,
 * icon URLs, a min_all_arrivo_val value, a color, bus number, occupancy status and corsa_bis, all
 * as strings, plus an availability flag. makeNew sets every field except corsa_bis, which stays
 * null until setCorsa_bis is called.
 */
package it.dallania.seta.model;

import java.io.Serializable;

public class LineTime implements Serializable
{
    String n_linea;
	String pianificato;
	String temporeale;
	String destinazione;
	String icona_pallino_linea;
	String icona_non_disponibile;
	String min_all_arrivo_val;
	String colore;
	boolean disponibile;
	String num_bus;
    /**
     * Its accessors are getIcona_occupancy_status and setIcona_occupancy_status, not named after
     * the field; makeNew passes its last argument, iconOccupancystatus, here.
     */
    String occupancyStatus;
	String corsa_bis;

    /**
     * Eleven positional parameters, ten of them String, so a swapped argument still compiles;
     * temporeale comes fifth and icona_non_disponibile eighth, not in field order.
     */
    public static LineTime makeNew(String n_linea, String pianificato,
			String destinazione, String icona_pallino_linea,
			String temporeale, String min_all_arrivo_val,
			String colore, String icona_non_disponibile, boolean disponibile, String num_bus, String iconOccupancystatus) {
		LineTime mLineTime = new LineTime();
		mLineTime.setN_linea(n_linea);
		mLineTime.setPianificato(pianificato);
		mLineTime.setDestinazione(destinazione);
		mLineTime.setIcona_pallino_linea(icona_pallino_linea);
		// Only a non-null icon is copied; for a new instance a null argument leaves the field null
		// anyway.
		if(icona_non_disponibile!=null)
			mLineTime.setIcona_non_disponibile(icona_non_disponibile);
		mLineTime.setTemporeale(temporeale);
		mLineTime.setMin_all_arrivo_val(min_all_arrivo_val);
		mLineTime.setColore(colore);
		mLineTime.setDisponibile(disponibile);
		mLineTime.setNum_bus(num_bus);
		mLineTime.setIcona_occupancy_status(iconOccupancystatus);
		return mLineTime;
	}

	public boolean isDisponibile() {
		return disponibile;
	}

	public void setDisponibile(boolean disponibile) {
		this.disponibile = disponibile;
	}

	public String getN_linea() {
		return n_linea;
	}

	public void setN_linea(String n_linea) {
		this.n_linea = n_linea;
	}

	public String getPianificato() {
		return pianificato;
	}

	public void setPianificato(String pianificato) {
		this.pianificato = pianificato;
	}

	public String getDestinazione() {
		return destinazione;
	}

	public void setDestinazione(String destinazione) {
		this.destinazione = destinazione;
	}

	public String getIcona_pallino_linea() {
		return icona_pallino_linea;
	}

	public void setIcona_pallino_linea(String icona_pallino_linea) {
		this.icona_pallino_linea = icona_pallino_linea;
	}

	public String getIcona_non_disponibile() {
		return icona_non_disponibile;
	}

	public void setIcona_non_disponibile(String icona_non_disponibile) {
		this.icona_non_disponibile = icona_non_disponibile;
	}

	public String getTemporeale() {
		return temporeale;
	}

	public void setTemporeale(String temporeale) {
		this.temporeale = temporeale;
	}

	public String getMin_all_arrivo_val() {
		return min_all_arrivo_val;
	}

	public void setMin_all_arrivo_val(String min_all_arrivo_val) {
		this.min_all_arrivo_val = min_all_arrivo_val;
	}

	public String getColore() {
		return colore;
	}

	public void setColore(String colore) {
		this.colore = colore;
	}

	public String getNum_bus() {
		return num_bus;
	}

	public void setNum_bus(String num_bus) {
		this.num_bus = num_bus;
	}

	public String getIcona_occupancy_status() {
		return occupancyStatus;
	}

	public void setIcona_occupancy_status(String occupancyStatus) {
		this.occupancyStatus = occupancyStatus;
	}

	public String getCorsa_bis() {
		return corsa_bis;
	}

	public void setCorsa_bis(String corsa_bis) {
		this.corsa_bis = corsa_bis;
	}

}
