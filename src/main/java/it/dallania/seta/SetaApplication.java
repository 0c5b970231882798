/*
 * Acts as the process-wide hub of the app: onCreate sets up the date/time library, analytics and a
 * shared HTTP client, and the other methods hand out settings-backed values (device id, messaging
 * token, cached structure) and lazily built helpers. Received notifications are kept in static
 * in-memory lists. Each new one is also posted as a system notification that opens the web view
 * page, and then passed to the listener manager. Token refresh clears the stored token at once and
 * runs the deletion on a single background thread.
 */
package it.dallania.seta;

import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.threetenabp.AndroidThreeTen;

import it.dallania.seta.downloader.BitmapDownloader;
import it.dallania.seta.helpers.ListenerManager;
import it.dallania.seta.helpers.NotificationHelper;
import it.dallania.seta.helpers.RemoteSettingsManager;
import it.dallania.seta.helpers.SettingsManager;
import it.dallania.seta.interfaces.IDownloader;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.News;
import it.dallania.seta.model.Notification;
import it.dallania.seta.model.Structure;
import it.dallania.seta.model.TrafficInfo;
import it.dallania.seta.notifications.firebase.MessagingService;
import it.dallania.seta.webservices.app.WebServicesManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class SetaApplication extends Application {

	private FirebaseAnalytics mFirebaseAnalytics;

	private static Dialog waitingDialog;

	// Received SETA Notifications
	private static List<Notification> notifications = new ArrayList<>();
	/**
	 * Sub-lists of notifications, filled only by addReceivedNotification; being static, they last
	 * as long as the process, not the Application object.
	 */
	private static List<News> newsList = new ArrayList<>();
	private static List<TrafficInfo> trafficList = new ArrayList<>();

	private FusedLocationProviderClient locationClient;

	/**
	 * Public and static, created in onCreate; getHttpClient rebuilds it only if it has been set to
	 * null.
	 */
	public static OkHttpClient httpClient;
	/**
	 * Built on the first getBitmapDownloader call with that call's context; the context passed on
	 * later calls is ignored.
	 */
	private BitmapDownloader structDownloader;

	/** Single-thread executor for general background tasks like token management. */
	private final ExecutorService backgroundTaskExecutor = Executors.newSingleThreadExecutor();


    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the ThreeTenABP library
        AndroidThreeTen.init(this);
        getResources().getBoolean(R.bool.isTablet);
		// Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        httpClient = new OkHttpClient();
    }

    /**
     * Synchronized lazy getter, so callers get an instance even if the field is still null;
     * normally onCreate has already set it.
     */
    public synchronized FirebaseAnalytics getmFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

	public synchronized OkHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new OkHttpClient();
		}
		return httpClient;
	}

	
	/**
	 * The stored token is cleared first, so hasMsgToken returns false until setMsgToken receives a
	 * valid token. The blocking deletion runs on the single-thread executor, so repeated requests
	 * run one at a time, in order.
	 */
	public void requestNewToken() {
		settings().setMsgToken(""); // clear the token
		// Submit a new task to delete the old token in the background.
		backgroundTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Call the blocking token deletion method.
				if (MessagingService.requestNewToken()) {
					Log.i("SETA_APP", "FCM token deletion successfully initiated (from blocking call).");
				} else {
					Log.e("SETA_APP", "Failed to initiate FCM token deletion (from blocking call).");
				}
			}
		});
	}

	// Settings manager
	public String getMsgToken() {
		return settings().getMsgToken();
	}

    /**
     * Only tokens that pass isValidMsgToken are stored, but listeners are told about every token
     * passed in, including empty or too-short ones.
     */
    public synchronized void setMsgToken(String token) {
        if (isValidMsgToken(token)) {
            settings().setMsgToken(token);
        }
        getListenerManager().notifyNewToken(token);
    }

    public String getMyDeviceId() {
		return settings().getDeviceId();
	}
	
	public void setDeviceId(String deviceId) {
		settings().setDeviceId(deviceId);
	}
	
	/**
	 * Returns false for both a null and an empty stored id.
	 */
	public boolean hasDeviceId() {
		return !TextUtils.isEmpty(getMyDeviceId());
	}
	
	public boolean hasMsgToken() {
		return isValidMsgToken(getMsgToken());
	}
	
	/**
	 * A token is valid only if it is non-null, non-empty and at least Const.MIN_MSGTOKEN_LEN
	 * characters long; TextUtils.isEmpty covers the null case.
	 */
	public boolean isValidMsgToken(String token) {
		return (!TextUtils.isEmpty(token) && token.length() >= Const.MIN_MSGTOKEN_LEN);
	}
	
	// Notifications related methods	
	public void addReceivedNotification(Notification newNotification) {
        // Duplicates are found through Notification.equals. A duplicate is dropped entirely: it
        // gets no list entry, no system notification and no listener call.
        if (newNotification != null && !notifications.contains(newNotification)) {

            notifications.add(newNotification);
            // The two instanceof checks are independent, so a notification is added to every
            // sub-list whose type it matches.
            if (newNotification instanceof News) {
                newsList.add((News) newNotification);
            }

            if (newNotification instanceof TrafficInfo) {
                trafficList.add((TrafficInfo) newNotification);
            }

            // Show a system notification that opens the web view page
            Intent currentNotificationIntent = new Intent(SetaApplication.this, Const.MenuPage.WEBVIEW.getDest());
            currentNotificationIntent.putExtras(newNotification.getExtraBundle());
            // A unique action makes this Intent differ from earlier ones. Without it, request code
            // 0 plus FLAG_UPDATE_CURRENT would reuse one PendingIntent and overwrite the extras of
            // notifications already shown.
            currentNotificationIntent.setAction(Long.toString(System.currentTimeMillis()));

            PendingIntent pi;
            // From Android 12 (S) on, a PendingIntent must state its mutability, so FLAG_MUTABLE
            // is added only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getActivity(SetaApplication.this, 0, currentNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
				pi = PendingIntent.getActivity(SetaApplication.this, 0, currentNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationHelper.notify(
                    SetaApplication.this,
                    newNotification.getIcon(),
                    newNotification.getTitle(),
                    newNotification.getMessage(),
                    getString(R.string.notification_channel_name),
                    getString(R.string.notification_channel_description),
                    pi);

            // Listeners are called after the system notification has been posted.
            getListenerManager().notifyNewNotification(newNotification);
        }
	}

	/**
	 * Returns the live static list rather than a copy, so changes made by callers alter the stored
	 * notifications.
	 */
	public List<Notification> getAllNotifications() {
		return notifications;
	}

	public List<News> getAllNews() {
		return newsList;
	}

	public List<TrafficInfo> getAllTrafficInfo() {
		return trafficList;
	}

	
	public ListenerManager getListenerManager() {
		return ListenerManager.instance();
	}
	
	public WebServicesManager getWSManager() {
		return WebServicesManager.instance(this);
	}
	
	public SettingsManager settings() {
		return SettingsManager.instance(this);
	}
	
	public RemoteSettingsManager remoteSettings() {
		return RemoteSettingsManager.instance(this);
	}

	// Structure Caching methods
	public void setStructure(Structure struct) {
		// A null structure is ignored. Otherwise its datetime is always recorded, while the
		// structure itself is saved only when isUpdateNeeded is true.
		if (struct != null) {
			settings().setLastStructureDateTime(struct.getDatetime());
			if (struct.isUpdateNeeded()) {
				settings().setStructure(struct);
			}
		}
	}

	public Structure getStructure() {
		return settings().getStructure();
	}
	
	public IDownloader<Bitmap> getBitmapDownloader(Context context) {
		if (structDownloader == null) {
			structDownloader = new BitmapDownloader(context);
		}
		return structDownloader;
	}

	public float getDisplayScale() {
		// Returns 0 when resources are unavailable; otherwise the density factor, e.g. 2.0 on a
		// 320 dpi screen.
		return (getResources() == null) ? 0 : getResources().getDisplayMetrics().density;
	}
	
	public Device device() {
		// Combines the stored device id, the screen density and the last recorded structure
		// datetime, so the server-side view of the device follows setStructure.
		return Device.build(getMyDeviceId(), getDisplayScale(), "", settings().getLastStructureDateTime());
	}
	
	public FusedLocationProviderClient locator() {
		if (locationClient == null) {
			locationClient = LocationServices.getFusedLocationProviderClient(this);
		}
		return locationClient;
	}
	
	public String getRightNowHour() {	//H:mm formatted current time
		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		// The hour is not padded but the minute is: 9 h 5 min gives "9:05", 14 h 30 min gives
		// "14:30".
		return h+":"+String.format("%02d", m);
	}
	
	public String getToday() { //d/M/yyyy formatted current date
		Calendar c = Calendar.getInstance();
		int d = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so March (2) becomes 3; day 5 of that month gives "5/3/"
		// followed by the year.
		int m = c.get(Calendar.MONTH) + 1; // 0-indexed
		int y = c.get(Calendar.YEAR);
		return String.valueOf(d)+"/"+String.valueOf(m)+"/"+String.valueOf(y);
	}
}
