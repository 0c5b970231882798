/*
 * Notification subtype with a fixed icon that tags its extras bundle with the NEWS type name.
 */
package it.dallania.seta.model;

import android.content.Context;
import android.os.Bundle;

import it.dallania.seta.R;

public class News extends Notification
{

	public News(Context context)
	{
		super(context);
	}

	@Override
	public int getIcon()
	{
		return R.drawable.notification_icon_seta;
	}
	
	@Override
	public Bundle getExtraBundle()
	{
		// Starts from the parent's bundle so its entries are kept, then adds the type.
		Bundle result = super.getExtraBundle();
		result.putString("extra_notification_tipo_notifica", NotificationType.NEWS.name());
		return result;
	}
}
