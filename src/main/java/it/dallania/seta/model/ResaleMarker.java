/*
 * Holds one map marker as received and keeps a derived Coordinates built from its text, latitude
 * and longitude. The derived object is created lazily by getCoord and refreshed by the setters for
 * text and position.
 */
package it.dallania.seta.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class ResaleMarker implements Serializable {
	int id;
	String text;
	String subtitle;
	double latitude;
	double longitude;
	String markericon;
	String comune;
	/**
	 * Transient, so serialization skips it; after deserialization it is null and getCoord rebuilds
	 * it on first use.
	 */
	transient Coordinates coord=null;

	/**
	 * Built once on first call; the same object is returned afterwards.
	 */
	public Coordinates getCoord() {
		if( coord==null ) {
			coord = new Coordinates();
			coord.setLatLng(new LatLng(getLatitude(), getLongitude()));
			coord.setDescription(getText());
		}
		return coord;
	}

	/**
	 * Called by setText, setLatitude and setLongitude; setting latitude then longitude builds two
	 * LatLng objects, the first still holding the old longitude, and only the last reflects both
	 * values.
	 */
	private void updateCoord() {
		Coordinates coordinates = getCoord();
		coordinates.setDescription(getText());
		coordinates.setLatLng(new LatLng(getLatitude(),getLongitude()));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		updateCoord();
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getMarkericon() {
		return markericon;
	}

	public void setMarkericon(String markericon) {
		this.markericon = markericon;
	}

	public String getComune() {
		return comune;
	}

	public void setComune(String comune) {
		this.comune = comune;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		updateCoord();
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		updateCoord();
	}
}
