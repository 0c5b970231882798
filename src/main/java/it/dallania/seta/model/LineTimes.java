/*
 * Serializable wrapper around a list of LineTime; the list starts empty, so getListaLineTime
 * returns non-null unless setListaLineTime was given null.
 */
package it.dallania.seta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineTimes implements Serializable
{
	List<LineTime> listaLineTime = new ArrayList<>();

	public List<LineTime> getListaLineTime() {
		return listaLineTime;
	}

	public void setListaLineTime(List<LineTime> listaLineTime) {
		this.listaLineTime = listaLineTime;
	}
}
