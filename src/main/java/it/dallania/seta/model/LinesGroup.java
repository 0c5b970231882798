/*
 * Serializable group of Line entries sharing one LineTypes, with a tutto flag, a color string and
 * an icon URL.
 */
package it.dallania.seta.model;

import java.io.Serializable;
import java.util.List;

public class LinesGroup implements Serializable{

	LineTypes tipo;
	/**
	 * Null until setLinee or deserialization fills it; check before iterating.
	 */
	List<Line> linee;
	/**
	 * Primitive, so false when never set.
	 */
	boolean tutto;
	String colore;
	String url_icona;
	
	public LineTypes getTipo() {
		return tipo;
	}
	public void setTipo(LineTypes tipo) {
		this.tipo = tipo;
	}
	public List<Line> getLinee() {
		return linee;
	}
	public void setLinee(List<Line> linee) {
		this.linee = linee;
	}
	public boolean isTutto() {
		return tutto;
	}
	public void setTutto(boolean tutto) {
		this.tutto = tutto;
	}
	public String getColore() {
		return colore;
	}
	public void setColore(String colore) {
		this.colore = colore;
	}
	public String getUrl_icona() {
		return url_icona;
	}
	public void setUrl_icona(String url_icona) {
		this.url_icona = url_icona;
	}
	
	
}
