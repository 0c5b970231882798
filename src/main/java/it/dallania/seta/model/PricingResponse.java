/*
 * Wraps a Pricing two levels deep, at tariffe.information; getResponse unwraps it.
 */
package it.dallania.seta.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PricingResponse implements Serializable {
	PricingSubResponse tariffe;

	public PricingSubResponse getTariffe() {
		return tariffe;
	}

	public void setTariffe(PricingSubResponse tariffe) {
		this.tariffe = tariffe;
	}

	/**
	 * Never returns null: if either level is missing it stores a new wrapper holding an empty
	 * Pricing with an empty Tariff list, so later calls return that same object.
	 */
	public Pricing getResponse() {
		if( tariffe==null || tariffe.getInformation()==null ) {
			makeNewEmptyResponse();
		}
		return tariffe.getInformation();
	}

	private void makeNewEmptyResponse() {
		tariffe = new PricingSubResponse();
		tariffe.setInformation(new Pricing());
		tariffe.getInformation().setTariffe(new ArrayList<Tariff>());
	}

	public static class PricingSubResponse {
		Pricing information;

		public Pricing getInformation() {
			return information;
		}

		public void setInformation(Pricing information) {
			this.information = information;
		}
	}
}
