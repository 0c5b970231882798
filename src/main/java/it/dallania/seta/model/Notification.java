package it.dallania.seta.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import it.dallania.seta.Const;
import it.dallania.seta.R;

import java.util.Map;

/**
 * Base class for push notifications. Subclasses supply the icon, and the shared fields are filled
 * from the push data map by loadPushData.
 */
public abstract class Notification {
	String title;
	String message;
	int id;
	int section_id;
	String content_id;
	boolean isRed;
	int counter;
	boolean isCompany;
	Areas area;
	String section_title;
		String detail_url;

	//chiavi per estrarre i dati della web_push dal Map di string usato per l'intent
	static transient String key_title;
	static transient String key_message;
	static transient String key_content_id;
	static transient String key_section_id;
	static transient String key_detail_url;

	//passare il context serve per inizializzare le chiavi, che non sono hardcoded
	public Notification(Context context) {
		//le chiavi vengono inizializzate solo se è presente un Context
		if( context==null ) {
			return;
		}
		key_title = context.getString(R.string.notification_data_key_title);
		key_message = context.getString(R.string.notification_data_key_message);
		key_content_id = context.getString(R.string.notification_data_key_content_id);
		key_section_id = context.getString(R.string.notification_data_key_section_id);
		key_detail_url = context.getString(R.string.notification_data_key_detail_url);
	}

	public String getSection_title() {
		return section_title;
	}

	public void setSection_title(String section_title) {
		this.section_title = section_title;
	}
	//factory builder che permette di istanziare una sottoclasse di Notification  a partire da un match del tipo della classe, la classe va creata e aggiunta qui

	public static Notification makeFromExternType(String externStr, Context context) {
		return makeFromExternType(NotificationType.byExternStr(externStr), context);
	}

	/**
	 * Every call with a known type builds a new subclass instance, and a non-null Context also
	 * refreshes the shared static keys. A null (unknown) type gives null.
	 */
	public static Notification makeFromExternType(NotificationType type, Context context) {
		Notification notification = null;
		if( type==null ) {
			return null;
		}
		switch (type) {
			case NEWS:
				notification = new News(context);
				break;
			case TRAFFIC:
				notification = new TrafficInfo(context);
				break;
			}
		return notification;
	}

	///metodi innestati da una classe che specializza NTF
	public abstract int getIcon();


	// getter e setter
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isRed() {
		return isRed;
	}

	public void setRed(boolean red) {
		isRed = red;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public boolean isCompany() {
		return isCompany;
	}

	public void setCompany(boolean amt) {
		isCompany = amt;
	}

	public Areas getArea() {
		return area;
	}

	public void setArea(Areas area) {
		this.area = area;
	}

	public int getSectionId() {
		return section_id;
	}

	public void setSectionId(int section_id) {
		this.section_id = section_id;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}


	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String url) {
		this.detail_url = url;
	}

	/**
	 * A Notification built with a Context must exist first, so the static keys are set. A key
	 * absent from the map leaves that field null, and null data changes nothing.
	 */
	public void loadPushData(Map<String, String> data) {
		if( data==null ) {
			return;
		}
		setTitle(data.get(key_title));
		setMessage(data.get(key_message));
		setContent_id(data.get(key_content_id));
		setSectionIdFromStr(data.get(key_section_id));
		setDetail_url(data.get(key_detail_url));
	}

	private void setSectionIdFromStr(String val) {
		int val_int = 0;
		try {
			val_int = Integer.parseInt(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setSectionId(val_int);
	}


	//informazioni o funzionalità extra inizializzate dalle classi innestate

	public Class getDestinationActivity() {
		// Unless a subclass overrides it, the notification opens the webview page and Back leads
		// to home.
		Const.MenuPage destMenuPage = Const.MenuPage.WEBVIEW;
		return destMenuPage.getDest();
	}

	public Class getPreviousActivity() {
		return Const.MenuPage.HOME.getDest();
	}

	/**
	 * Extras for the intent opened from the notification. The boolean flag is the one
	 * analyzeIntentIsNotification checks.
	 */
	public Bundle getExtraBundle() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("extra_notification_is_notification", true);
		bundle.putString("extra_notification_content_intent", getContent_id());
		bundle.putString("extra_notification_section_title",getSection_title());
		bundle.putInt("extra_notification_section_id",getSectionId());
		bundle.putString("extra_notification_detail_url",getDetail_url());
		return bundle;
	}

	//informazioni statiche e funzioni static
	public static boolean analyzeIntentIsNotification(Intent intent) {
		if( hasNoExtras(intent) ) {
			return false;
		}
		// Also false when there are extras but this flag is absent.
		return intent.getExtras().getBoolean("extra_notification_is_notification");
	}

	public static int analyzeIntentSectionId(Intent intent) {
		if( hasNoExtras(intent) ) {
			return 0;
		}
		return intent.getExtras().getInt("extra_notification_section_id", 0);
	}

	public static String analyzeIntentDetailUrl(Intent intent) {
		if( hasNoExtras(intent) ) {
			return "";
		}
		return intent.getExtras().getString("extra_notification_detail_url", "");
	}

	/**
	 * True for a null intent, null extras or an empty bundle, so callers fall back to false, 0 or
	 * "".
	 */
	private static boolean hasNoExtras(Intent intent) {
		return intent==null || intent.getExtras()==null || intent.getExtras().size()<=0;
	}
}
