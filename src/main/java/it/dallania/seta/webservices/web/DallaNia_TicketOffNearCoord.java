/*
 * Sends the same bounding-box query as the resales service, but to the ws_web_seta_ticketoffice
 * path, and reuses the resales query key names and the ResaleResponse type. readServiceStr loads
 * the header key names from string resources, and the constructor loads the query key names. get
 * builds the headers from a Device and keeps the two corners in fields, which getOptionalUrlParms
 * reads to add the query parameters. The stored corners are overwritten by each get call.
 */
package it.dallania.seta.webservices.web;

import android.content.Context;

import it.dallania.seta.R;
import it.dallania.seta.interfaces.IResalesNearResultListener;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.ResaleResponse;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

import java.util.HashMap;
import java.util.Map;

public class DallaNia_TicketOffNearCoord extends DallaNiaServiceBase {
	/**
	 * These fields hold header names only; they stay null unless readServiceStr runs with a
	 * non-null context.
	 */
	protected String head_device_type;
	protected String head_device_id;
	protected String head_device_scale;
	protected String head_content_type;
	protected String head_content_type_value;
	protected String head_app_version;
	protected String head_device_model;

	String key_nelat;
	String key_nelng;
	String key_swlat;
	String key_swlng;

	Coordinates lastNe;
	Coordinates lastSw;

	@Override
	protected String readServiceStr(Context context) {
		if(context!=null){
			head_device_type = context.getString(R.string.ws_app_seta_header_key_device_type);
			head_device_id = context.getString(R.string.ws_app_seta_header_key_device_id);
			head_device_scale = context.getString(R.string.ws_app_seta_header_key_scale);
			head_content_type = context.getString(R.string.ws_app_seta_header_key_content_type);
			head_content_type_value = context.getString(R.string.ws_app_seta_header_value_content_type);
			head_device_model = context.getString(R.string.ws_app_seta_header_key_device_desc);
			head_app_version = context.getString(R.string.ws_app_seta_header_key_version);
		}

		return context.getString(R.string.ws_web_seta_ticketoffice);
	}

	public DallaNia_TicketOffNearCoord(Context context) {
		super(context);
		key_nelat = context.getString(R.string.ws_web_seta_resales_key_nelat);
		key_nelng = context.getString(R.string.ws_web_seta_resales_key_nelng);
		key_swlat = context.getString(R.string.ws_web_seta_resales_key_swlat);
		key_swlng = context.getString(R.string.ws_web_seta_resales_key_swlng);
	}

	/**
	 * source supplies every header value and must not be null, while ne and sw are optional.
	 */
	public  void get(final Device source, Coordinates ne, Coordinates sw, final IResalesNearResultListener resultListener){
		Map<String,String> headers=new HashMap<String,String>(){{
			put(head_content_type,head_content_type_value);
			put(head_device_type,source.getType());
			put(head_device_id,source.getId());
			put(head_device_scale,source.getScale());
			put(head_app_version,source.getVersion());
			put(head_device_model,source.getDescription());
		}};

		// These fields are the only route by which the corners reach getOptionalUrlParms, so they
		// are assigned before buildGetRequest.
		lastNe=ne;
		lastSw=sw;

		call(buildGetRequest(headers),new CallbackAppSetaBase<ResaleResponse>(resultListener,ResaleResponse.class));
	}

	@Override
	protected Map<String, String> getOptionalUrlParms() {
		HashMap<String,String> parms=new HashMap<String,String>() {{
			// Empty strings are the default when a corner is null. With lastNe at latitude 44.5
			// and longitude 11.3 and lastSw null, the north-east keys get 44.5 and 11.3 and the
			// south-west keys get empty strings. All four keys are always present.
			String nelat="";
			String nelng="";
			String swlat="";
			String swlng="";

			if(lastNe!=null) {
				nelat = lastNe.getLatitude();
				nelng = lastNe.getLongitude();
			}

			if(lastSw!=null) {
				swlat = lastSw.getLatitude();
				swlng = lastSw.getLongitude();
			}
			put(key_nelat, nelat);
			put(key_nelng, nelng);
			put(key_swlat, swlat);
			put(key_swlng, swlng);
		}};
		return parms;
	}

	@Override
	protected boolean reuseClient() {
		return true;
	}
}
