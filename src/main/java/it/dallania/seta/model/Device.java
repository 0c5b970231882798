/*
 * Describes the device with an id, a token, a scale kept as a string, a type, a last-structure
 * timestamp, an app version and a model description. Both factories stamp version and description
 * automatically, from a fixed string and from the android.os.Build fields. makeFromToken suits a
 * device known only by its token, while build fills id, scale and timestamp as well.
 */
package it.dallania.seta.model;

import android.os.Build;

import it.dallania.seta.helpers.FormatHelper;

import java.io.Serializable;

public class Device implements Serializable, Cloneable
{
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	/**
	 * Converts the stored text back to a float through FormatHelper; the float setter below writes
	 * it through the matching formatter.
	 */
	public float getScaleFloat(){
		return FormatHelper.str2float(getScale());
	}
	public void setScale(float scale) {
		this.setScale(FormatHelper.float2str(scale));
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLastStructureDateTime() {
		return lastStructureDateTime;
	}
	public void setLastStructureDateTime(String lastStructureDateTime) {
		this.lastStructureDateTime = lastStructureDateTime;
	}
	public static Device makeFromToken(String token){
		Device mDevice = new Device();
		mDevice.setToken(token);
		mDevice.setType("A");
		mDevice.setVersion(getAppVersion());
		mDevice.setDescription(getModelDescription());
		return mDevice;
	}
	/**
	 * Leaves type at its field default.
	 */
	public static Device build(String id, float scale, String token, String lastStructureDateTime){
		Device mDevice = new Device();
		mDevice.setId(id);
		mDevice.setScale(scale);
		mDevice.setToken(token);
		mDevice.setLastStructureDateTime(lastStructureDateTime);
		mDevice.setVersion(getAppVersion());
		mDevice.setDescription(getModelDescription());
		return mDevice;
	}
	String id;
	String token;
	String scale;
	/**
	 * Defaults to "A", so instances from build and from plain construction carry this type unless
	 * it is changed.
	 */
	String type = "A";
	String lastStructureDateTime;
	/**
	 * Shallow field copy via Object.clone; because the class implements Cloneable the catch is not
	 * reached in practice, and null could only come from it.
	 */
	@Override
	public Device clone(){  

		Device clonedDevice = null;  

		try {  

			clonedDevice =  (Device) super.clone();  
        } catch (CloneNotSupportedException e) {  

        	e.printStackTrace();  
        }  

		return clonedDevice; 
    }
	/**
	 * Result shape: MANUFACTURER-MODEL-API:<sdk int>-OS:<release>.
	 */
	private static String getModelDescription(){
		String result = Build.MANUFACTURER + "-"
				+ Build.MODEL + "-" + "API:"
				+ Build.VERSION.SDK_INT + "-" + "OS:"
				+ Build.VERSION.RELEASE;
		return result;
	}
	/**
	 * Returns a fixed string rather than the installed package version; both factories put it into
	 * every Device they build.
	 */
	private static String getAppVersion(){
		return "4.8.0";
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	String version;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	String description;
}
