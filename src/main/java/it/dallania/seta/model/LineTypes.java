/*
 * Three line kinds, which Gson reads and writes as the lowercase strings in the annotations.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

public enum LineTypes {
	@SerializedName("urbano") URBAN,
	@SerializedName("extraurbano") EXTRA,
    @SerializedName("scolastico") SCHOOL
}
