package it.dallania.seta.webservices.web;

import android.content.Context;

import it.dallania.seta.R;

/**
 * Differs from its parent only in the service path, so the headers and the bounding-box parameters
 * are the same.
 */
public class DallaNia_AtmsNearCoord extends DallaNia_ResalesNearCoord {

	public DallaNia_AtmsNearCoord(Context context) {
		super(context);
	}

	@Override
	protected String readServiceStr(Context context) {
		// The parent's method sets the header keys; only its service path is replaced.
		super.readServiceStr(context);
		return context.getString(R.string.ws_web_seta_atms);
	}
}
