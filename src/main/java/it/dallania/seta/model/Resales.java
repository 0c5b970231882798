/*
 * Holds the list of Resale entries, starting empty so getRivendite is non-null until setRivendite
 * replaces it, possibly with null.
 */
package it.dallania.seta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Resales implements Serializable {
	List<Resale> rivendite = new ArrayList<Resale>();

	public List<Resale> getRivendite() {
		return rivendite;
	}

	public void setRivendite(List<Resale> rivendite) {
		this.rivendite = rivendite;
	}
}
