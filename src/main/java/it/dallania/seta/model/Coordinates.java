/*
 * Holds a map point as latitude and longitude strings plus a description, a place id, a map icon
 * resource id and a result index, and is Serializable so it can be passed whole. setLatLng and
 * getLatLng convert between those strings and a Maps LatLng through FormatHelper, so the stored
 * text is whatever latLng2str produces. getLastKnownCoord builds an instance from the device's
 * last known location and flags it as the user's own position.
 */
package it.dallania.seta.model;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import it.dallania.seta.helpers.FormatHelper;
import it.dallania.seta.helpers.LocationHelper;
import it.dallania.seta.interfaces.IReturnable;

import java.io.Serializable;

public class Coordinates implements Serializable, IReturnable<Coordinates>
{
	String latitude;
	String longitude;
	String description;
	String google_id;
	int mapIconResource;
	int resultIndex;
	boolean usingYourPosition;
	
    public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGoogleId() {
		return google_id;
	}

	public void setGoogleId(String google_id) {
		this.google_id = google_id;
	}
	
	/**
	 * Both axes go through the same formatter; a null LatLng throws on the first field read.
	 */
	public void setLatLng(LatLng mLatLng){
		this.setLatitude(FormatHelper.latLng2str(mLatLng.latitude));
		this.setLongitude(FormatHelper.latLng2str(mLatLng.longitude));
	}
	
	/**
	 * Builds a new LatLng on every call by parsing both stored strings, so it always reflects the
	 * latest setLatitude and setLongitude.
	 */
	public LatLng getLatLng(){
		return new LatLng(FormatHelper.str2latLng(getLatitude()), FormatHelper.str2latLng(getLongitude()));
	}

	@Override
	public String toString(){
		return this.getDescription();
	}

	public int getMapIconResource() {
		return mapIconResource;
	}

	public void setMapIconResource(int mapIconResource) {
		this.mapIconResource = mapIconResource;
	}

	@Override
	public int getResultIndex() {
		return resultIndex;
	}

	@Override
	public Coordinates setResultIndex(int resultIndex) {
		this.resultIndex = resultIndex;
		return this;
	}

	public boolean isUsingYourPosition() {
		return usingYourPosition;
	}

	public void setUsingYourPosition(boolean usingYourPosition) {
		this.usingYourPosition = usingYourPosition;
	}
	
	public static Coordinates getLastKnownCoord(Context context){
		Coordinates coord = new Coordinates();
		coord.setUsingYourPosition(true);
		Location mCurrentLocation = LocationHelper.getLastKnownLocation(context);
        // The position flag is already set, so with no known location the result still claims the
        // user's position while latitude and longitude stay null.
        if(mCurrentLocation != null){
        	coord.setLatLng(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
        }
        return coord;
	}
}
