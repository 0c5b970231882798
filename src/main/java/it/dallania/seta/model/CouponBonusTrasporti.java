/*
 * Coupon record with the same code, emesso and valore as Coupon plus valoreReale. Fields match
 * JSON keys by their own names, except valoreReale, which the annotation binds to the lowercase
 * key valorereale.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouponBonusTrasporti implements Serializable
{

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public long getEmesso() {
		return emesso;
	}

	public void setEmesso(long emesso) {
		this.emesso = emesso;
	}

	public int getValore() {
		return valore;
	}

	public void setValore(int valore) {
		this.valore = valore;
	}

	public int getValoreReale() {
		return valoreReale;
	}

	public void setValoreReale(int valoreReale) {
		this.valoreReale = valoreReale;
	}

	String coupon;
	long emesso;
	int valore;
	@SerializedName("valorereale")
	int valoreReale;
	
	
}
