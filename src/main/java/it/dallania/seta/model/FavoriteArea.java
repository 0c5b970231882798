/*
 * Holds one Areas value under two JSON names.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FavoriteArea implements Serializable
{

	public Areas getArea() {
		return area;
	}

	/**
	 * Writes the same Areas into both fields, so serializing emits it under bacino_preferito and
	 * bacino alike.
	 */
	public void setArea(Areas area) {
		this.area = area;
		this.areaPost = area;
	}

	@SerializedName("bacino_preferito")
	Areas area;

	@SerializedName("bacino")
	Areas areaPost;
}
