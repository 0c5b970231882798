/*
 * Describes one point of sale shown on a map, of a kind given by the Type enum, with a name, id,
 * distance text, favourite flag and Coordinates. makeNew creates an instance and setLatLng
 * positions it, while equals and hashCode treat two instances as the same when id and type match.
 */
package it.dallania.seta.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Resale implements Serializable {
	String nome;
	boolean preferita;
	int id;
	/**
	 * Distance is kept as text, not a number.
	 */
	String distanza;
	Coordinates coordinate;
	Type type;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Coordinates getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coordinates coordinate) {
		this.coordinate = coordinate;
	}

	public boolean isPreferita() {
		return preferita;
	}

	public void setPreferita(boolean preferita) {
		this.preferita = preferita;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDistanza() {
		return distanza;
	}

	public void setDistanza(String distanza) {
		this.distanza = distanza;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public static enum Type {
		RESALE, ATM, TICKETOFFICE;
	}

	/**
	 * Gives the instance an empty Coordinates so setLatLng works at once; distance and favourite
	 * keep their defaults.
	 */
	public static Resale makeNew(Type type, String nome, int id) {
		Resale resale = new Resale();
		resale.setType(type);
		resale.setNome(nome);
		resale.setId(id);
		resale.setCoordinate(new Coordinates());
		return resale;
	}

	/**
	 * Returns this so calls chain, e.g. Resale.makeNew(Type.ATM, name, 5).setLatLng(pos); it
	 * creates Coordinates first if none is set.
	 */
	public Resale setLatLng(LatLng latLng) {
		if( getCoordinate()==null ) {
			setCoordinate(new Coordinates());
		}
		getCoordinate().setLatLng(latLng);
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if( this==o ) {
			return true;
		}
		if( o==null || getClass()!=o.getClass() ) {
			return false;
		}

		Resale resale = (Resale) o;

		// Identity is the id within a type: resellers and ticket offices come from two lists whose
		// ids may coincide.
		return id==resale.id && type==resale.type;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: same id and type give the same hash. E.g. id 5 with TICKETOFFICE
		// (ordinal 2) gives 31*5+2 = 157; a null type adds 0.
		return 31 * id + (type == null ? 0 : type.ordinal());
	}
}
