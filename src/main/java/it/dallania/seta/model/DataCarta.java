/*
 * Wraps a result code and a Cliente.
 */
package it.dallania.seta.model;

import java.io.Serializable;

public class DataCarta implements Serializable
{

	/**
	 * Boxed, so getResult unboxes it and throws NullPointerException if it was never set.
	 */
	Integer result;
	Cliente cliente;
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public Cliente getCliente() {
		return cliente;
	}
	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}
	
	
}
