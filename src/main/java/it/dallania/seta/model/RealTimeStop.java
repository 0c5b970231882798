/*
 * Holds a stop's StopInfo together with its list of LineTime entries.
 */
package it.dallania.seta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RealTimeStop implements Serializable {
	/**
	 * Starts empty so hasData is false on a new object.
	 */
	List<LineTime> orari = new ArrayList<LineTime>();
	StopInfo info_fermata;
	public StopInfo getInfo_fermata() {
		return info_fermata;
	}
	public void setInfo_fermata(StopInfo info_fermata) {
		this.info_fermata = info_fermata;
	}
	/**
	 * True only with at least one LineTime; throws NullPointerException if the list was set to
	 * null.
	 */
	public boolean hasData() {
		return orari.size()>0;
	}
	public List<LineTime> getLineTimeList() {
		return orari;
	}
	public void setLineTimeList(List<LineTime> lineTimes) {
		this.orari=lineTimes;
	}
}
