/*
 * Keeps registries of listeners for messaging-token, notification and remote-settings events and
 * hands each event to them on the main thread. The lists are static and shared through the single
 * instance. register, unRegister and the notify methods all synchronize on that instance, so a
 * notify loop never sees its list change midway. Each notify posts one Runnable per listener to a
 * main-looper Handler, so callbacks run later on the UI thread, in the order the listeners were
 * registered, and not inside the notify call.
 */
package it.dallania.seta.helpers;

import android.os.Handler;
import android.os.Looper;

import it.dallania.seta.Const;
import it.dallania.seta.interfaces.IMsgTokenReceiveListener;
import it.dallania.seta.interfaces.INotificationReceiveListener;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteAreaUpdateReceiveListener;
import it.dallania.seta.interfaces.IRemoteSettingsUpdateReceiveListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Notification;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class ListenerManager {
    private static ListenerManager instance;

    private static final List<IMsgTokenReceiveListener> msgTokenListeners = new ArrayList<>();
    private static final List<INotificationReceiveListener> notificationListeners= new ArrayList<>();
    private static final List<IRemoteSettingsUpdateReceiveListener> remoteSettingsListeners= new ArrayList<>();
    private static final List<IRemoteSettingsFavoriteAreaUpdateReceiveListener> remoteSettingsFavoriteAreaListeners= new ArrayList<>();
    /**
     * Bound to the main looper, so posts made from any thread run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ListenerManager() {}

    public static synchronized ListenerManager instance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    /** Notify that a new MSG Token has arrived */
    public synchronized void notifyNewToken(String token) {
        for (IMsgTokenReceiveListener l : msgTokenListeners) {
            // The lambda captures token, and the listener receives it only after this method has
            // returned, once the main thread gets to it.
            post( () -> l.onNewToken(token) );
        }
    }

    /** Notify that a new Notification has arrived */
    public synchronized void notifyNewNotification(Notification notification) {
        for (INotificationReceiveListener l : notificationListeners) {
            post(() -> l.onNewNotification(notification));
        }
    }

    /** Notify that the RemoteSettings have changed */
    public synchronized void notifyRemoteSettingsUpdate() {
        for (IRemoteSettingsUpdateReceiveListener l : remoteSettingsListeners) {
            // The method reference binds l now, so unregistering after this point does not cancel
            // a callback that was already posted.
            post(l::onRemoteSettingsUpdated);
        }
    }

    /** Favorite area changes are currently not dispatched to listeners */
    public void notifyRemoteSettingsFavoriteAreaUpdate(Area area) {
    }

    /**
     * Runs action and retries it after a random sleep of up to CONCURRENT_RETRY_DELAY ms whenever
     * it throws ConcurrentModificationException. The counter allows one run plus one retry per
     * unit: with a counter of 2, attempts run at ntry 2, 1 and 0, and a failure at 0 rethrows, so
     * there are at most three runs. An interrupted sleep only prints its stack trace, and the
     * retry goes ahead.
     */
    private void insist(Runnable action) {
        int ntry = Const.CONCURRENT_RETRY_COUNTER;
        boolean not_ok = true;

        while (not_ok) {
            try {
                action.run();
                not_ok = false;
            } catch (ConcurrentModificationException cme) {
                if (ntry==0) {throw cme;}
                else {
                    try {Thread.sleep((long)(Math.random()*Const.CONCURRENT_RETRY_DELAY));} catch (InterruptedException ie) {ie.printStackTrace();}
                }
            }
            ntry--;
        }
    }

    /** Register a new NOTIFICATION listener */
    public INotificationReceiveListener register(INotificationReceiveListener listener){
        // Returns the listener it was given, so a caller can register and keep the reference for
        // unRegister in one step.
        return addToList(notificationListeners, listener);
    }

    /** Register a new MSG TOKEN listener */
    public IMsgTokenReceiveListener register(IMsgTokenReceiveListener listener){
        return addToList(msgTokenListeners, listener);
    }

    /** Register a new REMOTE SETTINGS listener */
    public IRemoteSettingsUpdateReceiveListener register(IRemoteSettingsUpdateReceiveListener listener){
        return addToList(remoteSettingsListeners, listener);
    }

    /** Register a new REMOTE SETTINGS FAVORITE AREA listener */
    public IRemoteSettingsFavoriteAreaUpdateReceiveListener register(IRemoteSettingsFavoriteAreaUpdateReceiveListener listener){
        return addToList(remoteSettingsFavoriteAreaListeners, listener);
    }

    /** UnRegister a NOTIFICATION listener */
    public void unRegister(INotificationReceiveListener listener){
        removeFromList(notificationListeners, listener);
    }

    /** UnRegister a TOKEN listener */
    public void unRegister(IMsgTokenReceiveListener listener){
        removeFromList(msgTokenListeners, listener);
    }

    /** UnRegister a REMOTE SETTINGS listener */
    public void unRegister(IRemoteSettingsUpdateReceiveListener listener){
        removeFromList(remoteSettingsListeners, listener);
    }

    /** UnRegister a REMOTE SETTINGS FAVORITE AREA listener */
    public void unRegister(IRemoteSettingsFavoriteAreaUpdateReceiveListener listener){
        removeFromList(remoteSettingsFavoriteAreaListeners, listener);
    }

    private synchronized <T> T addToList(List<T> list, T obj){
        // contains uses equals, so registering the same listener twice is ignored and each
        // listener gets one callback per event.
        if (list!=null && !list.contains(obj)) {
            list.add(obj);
        }
        return obj;
    }

    private synchronized <T> void removeFromList(List<T> list, T obj) {
        // Removing a listener that was never registered does nothing.
        if (list!=null && list.contains(obj)) {
            list.remove(obj);
        }
    }

    private void post(Runnable actOnUI) {
        // A null action is dropped rather than posted.
        if (actOnUI == null) {
            return;
        }

        mainHandler.post(actOnUI);
    }
}
