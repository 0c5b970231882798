/*
 * Wraps a list of ResaleMarker entries; the list stays null until set or parsed.
 */
package it.dallania.seta.model;

import java.io.Serializable;
import java.util.List;

public class ResaleResponse implements Serializable{
	List<ResaleMarker> markers;

	public List<ResaleMarker> getMarkers() {
		return markers;
	}

	public void setMarkers(List<ResaleMarker> markers) {
		this.markers = markers;
	}
}
