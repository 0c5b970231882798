package it.dallania.seta.model;

import java.io.Serializable;

/**
 * Card holder returned with DataCarta. dataNascita is the birth date in epoch milliseconds.
 */
public class Cliente implements Serializable
{

	String nomeCompleto;
	long dataNascita;

	public String getNomeCompleto() {
		return nomeCompleto;
	}
	public void setNomeCompleto(String nomeCompleto) {
		this.nomeCompleto = nomeCompleto;
	}
	public long getDataNascita() {
		return dataNascita;
	}
	public void setDataNascita(long dataNascita) {
		this.dataNascita = dataNascita;
	}


}
