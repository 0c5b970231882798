/*
 * Seven String fields whose names start with a capital letter, so a field-name based JSON mapping
 * such as Gson's default expects keys spelled exactly IdVerbale, Numero, Pagato, Esito, TrackId,
 * Serie and DataVerbale. Every value, including Pagato and DataVerbale, stays raw text; nothing is
 * parsed here.
 */
package it.dallania.seta.model;

public class EsitoPagaSanzioniGsonModel
{

	String IdVerbale;
	String Numero;
	String Pagato;
	String Esito;
	String TrackId;
	String Serie;
	String DataVerbale;

	public String getIdVerbale() {
		return IdVerbale;
	}
	public void setIdVerbale(String idVerbale) {
		IdVerbale = idVerbale;
	}
	public String getNumero() {
		return Numero;
	}
	public void setNumero(String numero) {
		Numero = numero;
	}
	public String getPagato() {
		return Pagato;
	}
	public void setPagato(String pagato) {
		Pagato = pagato;
	}
	public String getEsito() {
		return Esito;
	}
	public void setEsito(String esito) {
		Esito = esito;
	}
	public String getTrackId() {
		return TrackId;
	}
	public void setTrackId(String trackId) {
		TrackId = trackId;
	}
	public String getSerie() {
		return Serie;
	}
	public void setSerie(String serie) {
		Serie = serie;
	}
	public String getDataVerbale() {
		return DataVerbale;
	}
	public void setDataVerbale(String dataVerbale) {
		DataVerbale = dataVerbale;
	}

}
