/*
 * Carries a single email string with a plain getter and setter.
 */
package it.dallania.seta.model;

public class ForgotPasswordRequestModel
{
	String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
