/*
 * Lists the areas with their notification on or off state as the server reports it. The state is
 * reloaded each time the page is shown. Tapping an area row sends the opposite of its current
 * state. Tapping its icon opens the lines settings for that area. Every successful reply replaces
 * the whole list, and every failed one shows a reload snackbar. A waiting dialog is shown during
 * each request.
 */
package it.dallania.seta.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.R;
import it.dallania.seta.activities.SettingsActivity;
import it.dallania.seta.activities.SettingsLinesActivity;
import it.dallania.seta.adapters.MainAreasAdapter;
import it.dallania.seta.base_classes.FragmentBase;
import it.dallania.seta.interfaces.IRemoteNotificationAreaStatusReceiveListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.NotificationAreaStatus;

import okhttp3.Response;

public class SettingsNotificationsFragment extends FragmentBase {


    private static String TAG;

    /**
     * Assigned in onFragmentShown, not in initFragment, so it stays null until the page is first
     * shown; uses are guarded against null.
     */
    SettingsActivity settingsActivity;

    RecyclerView mAreas;

    private MainAreasAdapter mAreasAdapter;

    @Override
    protected void initFragment(Bundle savedInstanceState) {

        // findViews must run first, because initAdapters only builds the adapter if the
        // RecyclerView was found.
        findViews();
        initAdapters();
    }

    @Override
    protected void onFragmentShown() {
        this.settingsActivity = (SettingsActivity) getActivity();
        retrieveNotificationAreaStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    void findViews() {
        mAreas = (RecyclerView) rootView.findViewById(R.id.area_buttons);
    }

    void initAdapters() {

        if(mAreas != null) {
            mAreasAdapter = new MainAreasAdapter(R.layout.settings_main_area_button);
            // The icon and the row get separate handlers: the icon opens the lines screen, and the
            // row toggles notifications.
            mAreasAdapter.setIconClickListener(this::onAreaConfigClick);
            mAreasAdapter.setItemClickListener(this::onAreaClick);
            mAreas.setAdapter(mAreasAdapter);
        }
    }

    private void retrieveNotificationAreaStatus() {
        if(settingsActivity != null) {
            settingsActivity.showWaitingDialog(true);
        }
        // The waiting dialog is hidden as soon as the reply arrives, before it is checked, so
        // success and failure both clear it.
        app().remoteSettings().retrieveNotificationAreaStatus(new IRemoteNotificationAreaStatusReceiveListener() {
            @Override
            public void onResult(boolean result, Exception resultException, NotificationAreaStatus notificationAreaStatus, Response r) {

                if (settingsActivity != null) {
                    settingsActivity.showWaitingDialog(false);
                }

                if (result) {
                    updateActiveAreas(notificationAreaStatus);
                } else {
                    if (settingsActivity != null) {
                        settingsActivity.showPublicReloadSnackBarForResponse(r, true, Snackbar.LENGTH_INDEFINITE);
                    }
                }
            }
        });
    }

    private void onAreaClick(View v) {

        if(mAreasAdapter != null && v != null) {

            // The row's tag gives the adapter position; getIntTag returns -1 when the tag is
            // missing or not an Integer.
            Area clickedArea = mAreasAdapter.get(getIntTag(v));

            if(clickedArea != null) {
                if (settingsActivity != null) {
                    settingsActivity.showWaitingDialog(true);
                }
                // The current isAcceso value decides the request: an active area is disabled and
                // an inactive one is enabled. The server's reply, not a local flip, then decides
                // what the list shows.
                if (clickedArea.isAcceso()) {
                    app().remoteSettings().disableNotificationAreaStatusForArea(clickedArea, new IRemoteNotificationAreaStatusReceiveListener() {

                        @Override
                        public void onResult(boolean result, Exception resultException, NotificationAreaStatus notificationAreaStatus, Response r) {

                            if (settingsActivity != null) {
                                settingsActivity.showWaitingDialog(false);
                            }

                            if (result) {
                                // The reply carries the status of all areas, so the whole list is
                                // refreshed, not just the tapped row.
                                updateActiveAreas(notificationAreaStatus);
                            } else {
                                if (settingsActivity != null) {
                                    settingsActivity.showPublicReloadSnackBarForResponse(r, true, Snackbar.LENGTH_INDEFINITE);
                                }
                            }
                        }
                    });
                } else {
                    app().remoteSettings().enableNotificationAreaStatusForArea(clickedArea, new IRemoteNotificationAreaStatusReceiveListener() {

                        @Override
                        public void onResult(boolean result, Exception resultException, NotificationAreaStatus notificationAreaStatus, Response r) {

                            if (settingsActivity != null) {
                                settingsActivity.showWaitingDialog(false);
                            }
                            if (result) {
                                updateActiveAreas(notificationAreaStatus);
                            } else {
                                if (settingsActivity != null) {
                                    settingsActivity.showPublicReloadSnackBarForResponse(r, true, Snackbar.LENGTH_INDEFINITE);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private void onAreaConfigClick(View v) {

        if(mAreasAdapter != null && v != null) {

            Area clickedArea = mAreasAdapter.get(getIntTag(v));

            Intent i = new Intent(getActivity(), SettingsLinesActivity.class);
            // The area's enum value and the current section id are passed as extras to the lines
            // screen.
            i.putExtra("extra_area_enum", clickedArea.getBacino());
            i.putExtra("extra_section_id", activity.getCurrentSection().getId());
            startActivity(i);
        }
    }

    int getIntTag(View v) {
        if(v != null && v.getTag() instanceof Integer) {
            return (Integer)v.getTag();
        }

        // -1 stands for a view whose tag is absent or not an Integer.
        return -1;
    }

    void updateActiveAreas(NotificationAreaStatus notificationAreasStatus) {
        // A null status leaves the current list as it is.
        if (notificationAreasStatus != null) {
            if(mAreasAdapter != null) {
                // The adapter is cleared and refilled on the UI thread through runOnUiThread,
                // wherever the callback runs.
                runOnUiThread(() -> {
                    mAreasAdapter.clear();
                    mAreasAdapter.addAll(notificationAreasStatus.getAreaList());
                    mAreasAdapter.notifyDataSetChanged();
                });
            }
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_settings_notifications;
    }
}
