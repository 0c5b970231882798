/*
 * Serializable line entry with name, description, Areas, icon URL, a selection flag, a LineTypes
 * kind and a minuti string. makeNew fills every field except url_icona and minuti, which stay null
 * until their setters run.
 */
package it.dallania.seta.model;

import java.io.Serializable;

public class Line  implements Serializable
{
	String nome;
	String descrizione;
	Areas bacino;
	String url_icona;
	/**
	 * Primitive, so it reads false when never set.
	 */
	boolean selezionata;
	LineTypes tipo;

    /**
     * Kept as text, not a number.
     */
    String minuti;

	public boolean isSelezionata() {
		return selezionata;
	}

	public void setSelezionata(boolean selezionata) {
		this.selezionata = selezionata;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public Areas getBacino() {
		return bacino;
	}

	public void setBacino(Areas bacino) {
		this.bacino = bacino;
	}

	public LineTypes getTipo() {
		return tipo;
	}

	public void setTipo(LineTypes tipo) {
		this.tipo = tipo;
	}

    public String getMinuti() {
        return minuti;
    }

    public void setMinuti(String minuti) {
        this.minuti = minuti;
    }

	public String getUrl_icona() {
		return url_icona;
	}

	public void setUrl_icona(String url_icona) {
		this.url_icona = url_icona;
	}

	/**
	 * Parameter order differs from field order: type comes first and bacino last.
	 */
	public static Line makeNew(LineTypes type, String nome,
			String description, boolean selezionata, Areas bacino) {
		Line mLine = new Line();
		mLine.setSelezionata(selezionata);
		mLine.setNome(nome);
		mLine.setDescrizione(description);
		mLine.setBacino(bacino);
		mLine.setTipo(type);
		return mLine;
	}

}
