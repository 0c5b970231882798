/*
 * Pairs two LinesGroup values; the second's accessors are named ExtraUrbano while the field keeps
 * extra_urbano, the name a field-based JSON mapping uses.
 */
package it.dallania.seta.model;

import java.io.Serializable;

public class LinesPreferences implements Serializable{

	LinesGroup urbano;
	LinesGroup extra_urbano;
	
	public LinesGroup getUrbano() {
		return urbano;
	}
	public void setUrbano(LinesGroup urbano) {
		this.urbano = urbano;
	}
	public LinesGroup getExtraUrbano() {
		return extra_urbano;
	}
	public void setExtraUrbano(LinesGroup extra_urbano) {
		this.extra_urbano = extra_urbano;
	}
	
	
}
