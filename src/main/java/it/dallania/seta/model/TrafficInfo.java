/*
 * Notification subtype that tags its extras as TRAFFIC and uses a fixed icon.
 */
package it.dallania.seta.model;

import android.content.Context;
import android.os.Bundle;

import it.dallania.seta.R;

public class TrafficInfo extends Notification {

    public TrafficInfo(Context mContext){
        super(mContext);
    }

    @Override
    public Bundle getExtraBundle() {

        // Builds on the superclass bundle, so its extras stay alongside the type key.
        Bundle bundle = super.getExtraBundle();

        bundle.putString("extra_notification_tipo_notifica", NotificationType.TRAFFIC.name());

        return bundle;
    }

	@Override
	public int getIcon() {
		return R.drawable.notification_icon_seta;
	}
}
