package it.dallania.seta.model;

import java.io.Serializable;
import java.util.List;

/**
 * Timetable reply for a stop: the lines passing there and whether any data was found.
 */
public class LinesTimings implements Serializable {

	boolean dati_presenti;
	List<Line> linee;

	public boolean isDati_presenti() {
		return dati_presenti;
	}
	public void setDati_presenti(boolean dati_presenti) {
		this.dati_presenti = dati_presenti;
	}
	public List<Line> getLinee() {
		return linee;
	}
	public void setLinee(List<Line> linee) {
		this.linee = linee;
	}
}
