/*
 * Splash screen that chains three asynchronous steps: it gets a push token, makes sure the app
 * holds a device id, then loads the app structure and opens the home page. If a token is already
 * stored it starts at once; otherwise it waits for one through a listener registered with the
 * listener manager. Device id requests are retried with a delay up to Const.MAX_DEVICEID_REQ
 * times. If the server rejects a stored id, the id is cleared and registration starts again. Any
 * other failure opens the reset page.
 */
package it.dallania.seta.activities;

import android.os.Bundle;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.base_classes.SetaActivityBase;
import it.dallania.seta.exceptions.RemoteDeviceIdNotFoundException;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.IMsgTokenReceiveListener;
import it.dallania.seta.model.Device;

/**
 * Splash: gets the push token, registers the device if needed, loads the structure, then opens
 * the home page.
 */
public class MainActivity extends SetaActivityBase {

    /**
     * Non-null only while the activity waits for a token, so onDestroy only unregisters a listener
     * that is still pending.
     */
    private IMsgTokenReceiveListener tokenListener;
    /**
     * Attempts made in the current registration round. checkDeviceId resets it, so a round started
     * after the server rejects the id gets the full number of retries.
     */
    private int deviceIdRequests = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (app().hasMsgToken()) {
            checkDeviceId(app().getMsgToken());
        } else {
            // The token arrives through MessagingService.onNewToken -> SetaApplication.setMsgToken
            tokenListener = token -> {
                // An invalid token is ignored and the listener stays registered for the next one.
                if (!app().isValidMsgToken(token))
                    return;
                // Unregistered before going on, so a later token cannot start a second
                // registration chain.
                app().getListenerManager().unRegister(tokenListener);
                tokenListener = null;
                checkDeviceId(token);
            };
            app().getListenerManager().register(tokenListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a still-pending listener so the manager never calls back into a destroyed
        // activity.
        if (tokenListener != null)
            app().getListenerManager().unRegister(tokenListener);
        super.onDestroy();
    }

    /**
     * This screen hides the back arrow, the menu and the private area, but back presses are still
     * allowed.
     */
    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    @Override
    protected boolean isPrivateAreaVisible() {
        return false;
    }

    private void checkDeviceId(String token) {
        if (app().hasDeviceId()) {
            getStructure(token);
        } else {
            deviceIdRequests = 0;
            requestDeviceId(token);
        }
    }

    private void requestDeviceId(String token) {
        // Counted before each request. If the limit were 3, the failures of attempts 1 and 2
        // schedule a retry; after attempt 3 the test 3 < 3 fails and the reset page opens.
        deviceIdRequests++;
        ws().getDeviceId(Device.makeFromToken(token), (success, exception, device, response) -> {
            // A success without an id, or with an empty id, counts as a failure and is retried.
            if (success && device.getId() != null && !device.getId().isEmpty()) {
                app().setDeviceId(device.getId());
                getStructure(token);
            } else if (deviceIdRequests < Const.MAX_DEVICEID_REQ) {
                ViewHelper.delay(Const.DEVICEID_REQ_DELAY, () -> requestDeviceId(token));
            } else {
                navigator().goByMenuPage(Const.APP_RESET_PAGE);
            }
        });
    }

    private void getStructure(String token) {
        // app().device() is expected to carry the id stored by requestDeviceId.
        ws().getAppStructure(app().device(), (success, exception, structure, response) -> {
            if (success) {
                app().setStructure(structure);
                navigator().goByMenuPage(Const.MenuPage.HOME);
                // Finished so that back from the home page does not return to the splash.
                finish();
            } else if (exception instanceof RemoteDeviceIdNotFoundException) {
                // The server does not know this device id any more: register again
                app().setDeviceId("");
                // With the id now empty, checkDeviceId takes the registration branch and resets
                // the counter.
                checkDeviceId(token);
            } else {
                navigator().goByMenuPage(Const.APP_RESET_PAGE);
            }
        });
    }
}
