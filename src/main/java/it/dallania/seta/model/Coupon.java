/*
 * Serializable holder of a coupon code string, a long emesso and an int valore, each read and
 * written through plain accessors with no checks.
 */
package it.dallania.seta.model;

import java.io.Serializable;

public class Coupon implements Serializable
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

	String coupon;
	long emesso;
	int valore;
	
	
}
