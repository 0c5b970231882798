/*
 * Keeps an in-memory cache of the device's server-side settings (favourite stops, favourite area,
 * enabled areas and notification-area status) and sends every read and change through the
 * web-service manager that the application holds, identifying the device with app().device(). The
 * favourite-stop, favourite-area and notification-status retrieves answer from their cached field
 * when it is set. Otherwise they ask the server, store the result, and reset the field to null on
 * failure so the next call asks again. Adding or removing a stop is first checked against the
 * cache, then sent to the server, and the cache and the stop's flag change only after the server
 * reports success.
 */
package it.dallania.seta.helpers;

import android.util.Log;

import it.dallania.seta.SetaApplication;
import it.dallania.seta.interfaces.IRemoteNotificationAreaStatusReceiveListener;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteAreaUpdateReceiveListener;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteStopsUpdateReceiveListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.FavoriteArea;
import it.dallania.seta.model.LinesPreferences;
import it.dallania.seta.model.NotificationAreaStatus;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.Stops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class RemoteSettingsManager
{
    /**
     * The single shared object, built on the first instance() call.
     */
    private static RemoteSettingsManager instance = null;

    /**
     * Set by instance() when the object is built; the constructor is private, so it is already set
     * before any instance method can log with it.
     */
    private static String TAG;

    private SetaApplication application;

    /**
     * For these cached values, null means not loaded yet or the last load failed, and that makes
     * the matching retrieve method go to the server.
     */
    private Stops favoriteStops;
    private FavoriteArea favoriteArea;
    private List<Area> activeAreas;
    private Areas lastFavStopsArea;
    private NotificationAreaStatus notificationAreaStatus;

    private Map<Areas, LinesPreferences> activeLines;


    private RemoteSettingsManager(SetaApplication application)
    {
        activeLines = new HashMap<>();
        lastFavStopsArea = null;
        this.favoriteStops = null;
        this.favoriteArea = null;
        this.activeAreas = null;

        this.application = application;
    }


    /**
     * Only the application passed on the first call is kept; later arguments are ignored.
     * Synchronized so two first calls cannot build two objects.
     */
    public synchronized static RemoteSettingsManager instance(SetaApplication application)
    {
        if (instance == null) {
            instance = new RemoteSettingsManager(application);
            TAG = instance.getClass().getSimpleName();
        }
        return instance;
    }

    private SetaApplication app()
    {
        return application;
    }

    /**
     * Rejected without a server call when the stop is null, has no palina, or is already in the
     * cached list (matched by equals through contains). If the cache was never loaded, the
     * duplicate check is skipped and the server decides.
     */
    public synchronized void addFavoriteStop(Stop stop, IRemoteSettingsFavoriteStopsUpdateReceiveListener listener)
    {
        boolean condition = ((stop == null) || (stop.getPalina() == null) || ((favoriteStops != null) && (favoriteStops.getFermate().contains(stop))));
        if (condition)
        {
            listener.onResult(false, null, null, null);
        }
        else
        {
            // A server failure reports false with null data, the same as a local rejection, so the
            // listener cannot tell the two apart.
            addRemoteStopPreference(stop,
                    () -> makeFavorite(stop, listener),
                    () -> listener.onResult(false, null, null, null));
        }
    }

    /**
     * Requires a loaded cache that contains the stop. This also guarantees that unMakeFavorite
     * later finds favoriteStops non-null.
     */
    public synchronized void removeFavoriteStop(Stop stop, IRemoteSettingsFavoriteStopsUpdateReceiveListener listener)
    {
        if ((favoriteStops == null) || (!favoriteStops.getFermate().contains(stop)))
        {
            listener.onResult(false, null, null, null);
        }
        else
        {
            removeRemoteStopPreference(stop,
                    () -> unMakeFavorite(stop, listener),
                    () -> listener.onResult(false, null, null, null));
        }
    }

    /**
     * Runs from the server callback and holds the same monitor as addFavoriteStop and
     * removeFavoriteStop. A null stop returns without calling the listener, but addFavoriteStop
     * already rejects null before it gets here.
     */
    private synchronized void makeFavorite(Stop stop, IRemoteSettingsFavoriteStopsUpdateReceiveListener listener)
    {
        if(stop == null) return;

        // The list and the flag are updated before the listener runs, so the listener sees the new
        // state. A cache never loaded is fetched now: the server's list already holds the stop.
        if(favoriteStops == null) {
            stop.setPreferito(true);
            retrieveFavoriteStops(listener);
            return;
        }
        // The stop is added to the cached list in place, and the listener receives the cached
        // Stops object itself.
        favoriteStops.getFermate().add(stop);
        stop.setPreferito(true);
        listener.onResult(true, null, this.favoriteStops, null);
    }

    /**
     * Reached only through a successful removeFavoriteStop, which checked that the cache was
     * loaded and held the stop.
     */
    private synchronized void unMakeFavorite(Stop stop, IRemoteSettingsFavoriteStopsUpdateReceiveListener listener)
    {
        if(stop == null) return;

        favoriteStops.getFermate().remove(stop);
        stop.setPreferito(false);
        listener.onResult(true, null, favoriteStops, null);
    }

    /**
     * Turns the web-service callback into two plain actions: only the success flag chooses the
     * path, and the exception, data and raw response are dropped.
     */
    private void addRemoteStopPreference(Stop stop, Runnable SUCCESS, Runnable FAILURE)
    {
        app().getWSManager().addFavoriteStop(app().device(), stop,
                (success, exception, data, raw) -> {
                    if(success)
                        SUCCESS.run();
                    else
                        FAILURE.run();
                });
    }

    private void removeRemoteStopPreference(Stop stop, Runnable SUCCESS, Runnable FAILURE)
    {
        app().getWSManager().removeFavoriteStops(app().device(), stop,
                (success, exception, data, raw) -> {
                    if(success)
                        SUCCESS.run();
                    else
                        FAILURE.run();
                });
    }

    /**
     * Bypasses the cache in both directions: the listener goes straight to the web-service manager
     * and the result is not stored.
     */
    public void retrieveFavoriteStopsByArea(Areas area, IRemoteSettingsFavoriteStopsUpdateReceiveListener listener)
    {
        app().getWSManager().getFavoriteStops(app().device(), area, listener);
    }

    /**
     * Asks for the stops with a null area, unlike retrieveFavoriteStopsByArea. On a cache hit, the
     * listener gets success with a null exception and a null raw response.
     */
    public void retrieveFavoriteStops(IRemoteSettingsFavoriteStopsUpdateReceiveListener listener)
    {
        if(favoriteStops == null) {
            app().getWSManager().getFavoriteStops(app().device(), null, new IRemoteSettingsFavoriteStopsUpdateReceiveListener() {
                @Override
                public void onResult(boolean success, Exception exception, Stops data, Response raw) {
                    if(success) {
                        favoriteStops = data;
                    }
                    else{
                        favoriteStops = null;
                    }
                    // On failure this passes the now-null cache rather than the server's data.
                    listener.onResult(success, exception, favoriteStops, raw);
                }

            });
        }
        else {
            listener.onResult(true, null, this.favoriteStops, null);
        }
    }

    /**
     * Follows the same cache-or-fetch pattern as retrieveFavoriteStops, for the favourite area.
     */
    public void retrieveFavoriteArea(IRemoteSettingsFavoriteAreaUpdateReceiveListener listener)
    {
        if(favoriteArea == null) {
            app().getWSManager().getFavoriteArea(app().device(), new IRemoteSettingsFavoriteAreaUpdateReceiveListener() {
                @Override
                public void onResult(boolean success, Exception exception, FavoriteArea data, Response raw) {
                    if(success) {
                        favoriteArea = data;
                    }
                    else {
                        favoriteArea = null;
                    }
                    listener.onResult(success, exception, favoriteArea, raw);
                }

            });
        }
        else {
            listener.onResult(true, null, this.favoriteArea, null);
        }
    }

    /**
     * A null area returns quietly in updateFavoriteArea without calling the listener.
     */
    public void setFavoriteArea(FavoriteArea favoriteArea, IRemoteSettingsFavoriteAreaUpdateReceiveListener listener)
    {
        updateFavoriteArea(favoriteArea, listener);
    }

    private void updateFavoriteArea(FavoriteArea favArea, IRemoteSettingsFavoriteAreaUpdateReceiveListener listener)
    {
        if(favArea == null) return;

        // On failure the previously cached area stays. The listener gets the server's data object,
        // not favArea.
        app().getWSManager().setFavoriteArea(app().device(), favArea, new IRemoteSettingsFavoriteAreaUpdateReceiveListener() {
            @Override
            public void onResult(boolean success, Exception exception, FavoriteArea data, Response raw) {
                Log.i(TAG, "TO DO: Gestire la possibilità che la chiamata POST non vada a buon fine");
                if(success) {
                    favoriteArea = favArea;       // aggiorna l'opzione solo in base all'esito della POST
                }
                else {
                    String errorMessage = "POST Favorite Area Failed";
                    Log.i(TAG, errorMessage);
                }
                listener.onResult(success, exception, data, raw);
            }
        });
    }

    /**
     * Returns at once. On the first call the list is empty and gets filled later, when the server
     * answers, so a caller keeping this reference sees it fill up. After a failed fetch the field
     * becomes null, and the next call makes a new list and fetches again.
     */
    public List<Area> getActiveAreas()
    {
        if(activeAreas == null) {
            activeAreas = new ArrayList<>();
            retrieveActiveAreas();
        }
        return activeAreas;
    }

    private void retrieveActiveAreas()
    {
        app().getWSManager().getAreasEnabled(app().device(),
                (success, exception, data, raw) -> {
                    if (success) {
                        // Clearing and refilling the same list object keeps valid any reference
                        // already handed out by getActiveAreas.
                        activeAreas.clear();
                        activeAreas.addAll(data.getBacini());
                    } else {
                        activeAreas = null;
                    }
                });
    }

    /**
     * The area must be non-null, because its isAcceso() flag is read before the call. The callback
     * is empty, so the result is ignored and the activeAreas cache is not changed.
     */
    public void setActiveArea(Area area)
    {
        app().getWSManager().setAreaEnabled(app().device(), area, area.isAcceso(),
            (success, exception, data, raw) -> {
            });
    }

    /**
     * Follows the same cache-or-fetch pattern; on failure the listener receives null.
     */
    public void retrieveNotificationAreaStatus(IRemoteNotificationAreaStatusReceiveListener listener) {
        if (this.notificationAreaStatus == null) {
            app().getWSManager().getNotificationAreaStatus(app().device(), (success, exception, data, raw) -> {
                if (success) {
                    this.notificationAreaStatus = data;
                } else {
                    this.notificationAreaStatus = null;
                }
                listener.onResult(success, exception, this.notificationAreaStatus, raw);
            });
        } else {
            listener.onResult(true, null, this.notificationAreaStatus, null);
        }
    }

    /**
     * Clears the cached notificationAreaStatus, so the next retrieve asks the server.
     */
    public void enableNotificationAreaStatusForArea(Area area, IRemoteNotificationAreaStatusReceiveListener listener) {
        // Cleared before the call whatever its outcome. The listener goes straight to the
        // web-service manager, so the response does not refill the cache.
        this.notificationAreaStatus = null;
        app().getWSManager().enableNotificationAreaStatusForArea(app().device(), area, listener);
    }

    /**
     * Like enable: the cache is dropped first and the server's answer is not stored.
     */
    public void disableNotificationAreaStatusForArea(Area area, IRemoteNotificationAreaStatusReceiveListener listener) {
        this.notificationAreaStatus = null;
        app().getWSManager().disableNotificationAreaStatusForArea(app().device(), area, listener);
    }

}
