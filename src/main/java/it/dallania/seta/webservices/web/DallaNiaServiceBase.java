/*
 * Base for this package's services; it reads the endpoint from the ws_seta_endpoint string
 * resource.
 */
package it.dallania.seta.webservices.web;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.model.Device;
import it.dallania.seta.webservices.WebServiceBase;

import java.util.HashMap;
import java.util.Map;

public abstract class DallaNiaServiceBase extends WebServiceBase {
	public DallaNiaServiceBase(Context context) {super(context);}

	@Override
	protected String readEnpointStr(Context context) {
		return context.getString(R.string.ws_seta_endpoint);
	}

	/**
	 * The device argument is unused, and each call returns a new, empty, mutable HashMap.
	 */
	protected Map<String, String> getDefaultHeaders(Device device){
		HashMap<String, String> headers = new HashMap<>();
		return headers;
	}
}
