/*
 * Shows and edits two per-user settings kept on the server, a favorite area picked in a spinner
 * and a list of favorite stops. Each time the page is shown it requests both at once, keeps a
 * waiting dialog up until both answers are in, and shows one reload snackbar if either request
 * failed. After the spinner's first event, a selection sends the new area to the server. Tapping
 * the address field opens a stop picker whose result is added as a favorite. A long press on a
 * stop asks for confirmation and then removes it. Each stop change redraws the list from the
 * server's reply.
 */
package it.dallania.seta.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.activities.AddressActivity;
import it.dallania.seta.activities.SettingsActivity;
import it.dallania.seta.adapters.FavoriteStopsAdapter;
import it.dallania.seta.base_classes.FragmentBase;
import it.dallania.seta.dialogs.ConfirmDialog;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteAreaUpdateReceiveListener;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteStopsUpdateReceiveListener;
import it.dallania.seta.model.Area;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.FavoriteArea;
import it.dallania.seta.model.Stop;
import it.dallania.seta.model.Stops;
import it.dallania.seta.views.StandingAutoCompleteTextView;

import java.util.List;

import okhttp3.Response;

public class SettingsMainFragment extends FragmentBase {

    /**
     * Set in onStart from the runtime class name and used as the log tag for spinner updates.
     */
    private static String TAG;

    StandingAutoCompleteTextView mAddressView;
    SettingsActivity settingsActivity;

    Spinner mAreaSpinner;

    RecyclerView mFavStops;

    private static final int RESULT_INDEX = 1;

    private FavoriteStopsAdapter mFavStopsAdapter;
    private ConfirmDialog confirmDialog;

    /**
     * True until the spinner reports its first selection after the page is shown. Setting the
     * adapter and preselecting the loaded area fire onItemSelected, and that first event must not
     * be sent back to the server as a user change.
     */
    private Boolean preloadInProgress = true;

    /**
     * Each flag is set by its own load callback in onFragmentShown; checkIfAllServicesFinished
     * needs both to be true before the waiting dialog is hidden.
     */
    private boolean favAreaReady = false;
    private boolean favStopsReady = false;

    void gotoFavStopSelection() {
        gotoAddressPage();
    }

    /**
     * Shared by the two load callbacks, so only one failure is kept: if both fail, the later reply
     * overwrites the earlier one and a single snackbar is shown. If only the area load fails and
     * the stops load finishes second, the area's response is kept until the stops callback shows
     * it and clears it.
     */
    Response lastFailedResponse = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts the area load and the stops load together; they can complete in either order. Each
     * showing waits for both loads again and skips the first spinner event again.
     */
    @Override
    protected void onFragmentShown() {
        this.preloadInProgress = true;
        this.favAreaReady = false;
        this.favStopsReady = false;
        if(settingsActivity != null) {
            settingsActivity.showWaitingDialog(true);
        }
        app().remoteSettings().retrieveFavoriteArea(new IRemoteSettingsFavoriteAreaUpdateReceiveListener() {
            @Override
            public void onResult(boolean result, Exception resultException, FavoriteArea favoriteArea, Response r) {

                SettingsMainFragment.this.favAreaReady = true;

                // On failure an Area with no value is still passed on, so the spinner still gets
                // its adapter, and selectArea skips the preselection because getBacino is null.
                Area favoriteAreaResult = new Area();

                if(result) {
                    favoriteAreaResult.setBacino(favoriteArea.getArea());
                }
                else {
                    lastFailedResponse = r;
                }
                SettingsMainFragment.this.updateFavoriteArea(favoriteAreaResult);

                // Both callbacks run this check, so whichever finishes second hides the dialog and
                // shows any stored failure.
                if(checkIfAllServicesFinished()) {
                    SettingsActivity a = (SettingsActivity)(getActivity());
                    if(a != null) {
                        a.showWaitingDialog(false);

                        if (lastFailedResponse != null) {
                            a.showPublicReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                            lastFailedResponse = null;
                        }
                    }
                }
            }
        });

        app().remoteSettings().retrieveFavoriteStops(new IRemoteSettingsFavoriteStopsUpdateReceiveListener() {
            @Override
            public void onResult(boolean result, Exception resultException, Stops stops, Response r) {

                SettingsMainFragment.this.favStopsReady = true;

                if(result) {
                    // The server's reply holds the full list, which replaces what the adapter
                    // shows.
                    SettingsMainFragment.this.updateFavoriteStops(stops.getFermate());
                }
                else {
                    lastFailedResponse = r;

                }

                if(checkIfAllServicesFinished()) {
                    SettingsActivity a = (SettingsActivity)(getActivity());
                    if(a != null) {
                        a.showWaitingDialog(false);

                        if (lastFailedResponse != null) {
                            a.showPublicReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                            lastFailedResponse = null;
                        }
                    }
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        TAG = this.getClass().getSimpleName();
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        // The order matters: findViews must set mFavStops before initAdapters builds the adapter,
        // and the adapter must exist before setListeners attaches the long-click handler to it.
        this.preloadInProgress = true;
        this.favAreaReady = false;
        this.favStopsReady = false;
        this.settingsActivity = (SettingsActivity)this.getActivity();
        findViews();
        initAdapters();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews() {
        mAreaSpinner = (Spinner) rootView.findViewById(R.id.area_spinner);
        mFavStops = (RecyclerView) rootView.findViewById(R.id.favorite_stops);
        // The text view is looked up inside the address_input frame, not directly in rootView.
        mAddressView = (StandingAutoCompleteTextView) ((FrameLayout)rootView.findViewById(R.id.address_input)).findViewById(R.id.autoCompleteTextView);
    }

    private boolean checkIfAllServicesFinished() {
        return this.favStopsReady && this.favAreaReady;
    }

    void setListeners() {
        if(mAreaSpinner != null) {

            mAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Update only if we're not in preload phase.
                    if(!preloadInProgress) {
                        Log.i(TAG, "UPDATE REMOTE FAVORITE AREA");
                        FavoriteArea favoriteArea = new FavoriteArea();
                        // The spinner position is mapped back through the Areas enum order, so a
                        // position outside the enum range sends a null area.
                        favoriteArea.setArea(getAreaByIndex(position));
                        if(settingsActivity != null) {
                            settingsActivity.showWaitingDialog(true);
                        }
                        app().remoteSettings().setFavoriteArea(favoriteArea, new IRemoteSettingsFavoriteAreaUpdateReceiveListener() {
                            @Override
                            public void onResult(boolean result, Exception resultException, FavoriteArea favoriteArea, Response r) {

                                if (!result) {
                                    if(settingsActivity != null) {
                                        settingsActivity.showPublicReloadSnackBarForResponse(r, false, Snackbar.LENGTH_INDEFINITE);
                                    }
                                }

                                // The waiting dialog is hidden whether the update succeeded or
                                // failed; a failure also shows the reload snackbar.
                                if(settingsActivity != null) {
                                    settingsActivity.showWaitingDialog(false);
                                }
                            }
                        });
                    }
                    else {
                        // Consumes the event raised by setting the adapter and preselecting the
                        // loaded area, so later selections go to the server.
                        preloadInProgress = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        if(mFavStopsAdapter != null) {
            mFavStopsAdapter.setItemLongClickListener(this::favStopLongClick);
        }

        if(mAddressView != null) {
            // With focus disabled the field opens no keyboard, and a tap only opens the address
            // page through the click handler below.
            mAddressView.setFocusable(false);
        }

        ViewHelper.click(mAddressView, v -> gotoFavStopSelection());
    }

    /**
     * The stop chosen in the address picker comes back in onActivityResult under request code
     * Const.REQ_CODE_STOP, which must match the check there.
     */
    private void gotoAddressPage() {

        Intent i = new Intent(activity, AddressActivity.class);
        i.putExtra("extra_extra_address_behavior", Const.AddressActivityBehavior.START_FROM_SETTINGS);
        i.putExtra("extra_section_id", activity.getCurrentSection().getId());
        startActivityForResult(i, Const.REQ_CODE_STOP);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // All three checks are needed: a cancelled picker, another request code or a missing extra
        // leaves the favorites unchanged.
        if(resultCode == Activity.RESULT_OK && requestCode == Const.REQ_CODE_STOP && data.hasExtra("extra_result_stop")) {
            Stop fermata = (Stop)data.getSerializableExtra("extra_result_stop");

            makeStopFavorite(fermata);
        }
    }

    private void makeStopFavorite(Stop fermata) {

        if(this.settingsActivity != null) {
            this.settingsActivity.showWaitingDialog(true);
        }
        app().remoteSettings().addFavoriteStop(fermata, new IRemoteSettingsFavoriteStopsUpdateReceiveListener() {
            @Override
            public void onResult(boolean result, Exception resultException, Stops stops, Response r) {
                // The dialog is hidden before the result is checked, so it goes away on success
                // and on failure.
                settingsActivity.showWaitingDialog(false);

                // E' stato possibile impostare la fermata.
                if(result) {
                    SettingsMainFragment.this.updateFavoriteStops(stops.getFermate());
                }
                else { // C'è stato un errore nella navigazione.
                   settingsActivity.showPublicReloadSnackBarForResponse(r, false, Snackbar.LENGTH_INDEFINITE);
                }
            }
        });
    }
    void initSpinners(Area favoriteArea) {
        Context context = getContext();
        if(mAreaSpinner != null && context != null) {
            // The spinner rows come from Areas.getUiStrings. Both the preselection by ordinal and
            // getAreaByIndex take row order to be the Areas enum order.
            ArrayAdapter mAdapter = new ArrayAdapter<>(context, R.layout.settings_favorite_area, Areas.getUiStrings(context, false));
            mAdapter.setDropDownViewResource(R.layout.settings_favorite_area_drop_item);
            mAreaSpinner.setAdapter(mAdapter);
            // Preselecting here raises the spinner event that preloadInProgress makes the listener
            // skip.
            selectArea(favoriteArea);
        }
    }

    Areas getAreaByIndex(int pos) {
        // Valid positions run from 0 to values().length - 1; anything else, such as -1, gives
        // null.
        if (pos >= 0 && pos <= Areas.values().length - 1) {
            return Areas.values()[pos];
        }

        return null;
    }

    void initAdapters() {

        if(mFavStops != null) {
            mFavStopsAdapter = new FavoriteStopsAdapter(R.layout.settings_favorite_stop);
            mFavStops.setAdapter(mFavStopsAdapter);
        }
    }

    /**
     * The row's tag holds its adapter position. A valid position shows the waiting dialog and a
     * confirmation, and returns true to consume the long press. A missing or out-of-range tag
     * returns false and does nothing.
     */
    boolean favStopLongClick(View v) {
        if(mFavStopsAdapter != null && v != null) {

            int ind = getIntTag(v);

            if(ind>=0 && ind<=mFavStopsAdapter.getItemCount()-1) {
                Stop stop = mFavStopsAdapter.get(ind);

                // The waiting dialog is raised before the confirmation is shown; the cancel
                // runnable passed below hides it again if the user backs out.
                if(this.settingsActivity != null) {
                    this.settingsActivity.showWaitingDialog(true);
                }

                // On confirm the stop is removed on the server, and the returned list replaces the
                // adapter contents; on failure a reload snackbar is shown.
                displayStopConfirmation(stop, () -> app().remoteSettings().removeFavoriteStop(stop, new IRemoteSettingsFavoriteStopsUpdateReceiveListener() {
                    @Override
                    public void onResult(boolean result, Exception resultException, Stops stops, Response r) {
                        if(result) {
                            SettingsMainFragment.this.updateFavoriteStops(stops.getFermate());
                        }
                        else {
                            if(settingsActivity != null) {
                                settingsActivity.showPublicReloadSnackBarForResponse(r, false, Snackbar.LENGTH_INDEFINITE);
                            }
                        }

                        if(settingsActivity != null) {
                            settingsActivity.showWaitingDialog(false);
                        }
                    }
                }), () -> {
                    if(settingsActivity != null) {
                        settingsActivity.showWaitingDialog(false);
                    }
                });


                return true;
            }
        }

        return false;
    }
    int getIntTag(View v) {
        if(v != null && v.getTag() instanceof Integer) {
            return (Integer)v.getTag();
        }

        // -1 marks a view with no Integer tag, and favStopLongClick treats it as out of range.
        return -1;
    }

    void displayStopConfirmation(Stop fermata, Runnable onOk, Runnable onCancel) {

        // Any confirmation still open is aborted first, so only the newest one can trigger a
        // removal.
        if(confirmDialog != null) {
            confirmDialog.abort();
        }

        String confirmMessage = getString(R.string.ask_remove_fav_stop);
        Context context = getContext();
        if(context != null) {
            // The string resource is a format pattern that receives the stop name.
            ConfirmDialog dialog = new ConfirmDialog(getContext(), "RIMUOVI PREFERITO", String.format(confirmMessage, fermata.getNome()));
            confirmDialog = dialog;
            dialog.setOnPositiveListener(onOk);
            // Dismissal runs onCancel on the UI thread through runOnUiThread.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    runOnUiThread(onCancel);
                }
            });
            dialog.show();
        }
    }

    void updateFavoriteArea(Area favoriteArea) {
        initSpinners(favoriteArea);
    }

    void selectArea(Area favoriteArea) {
        // Nothing is selected when the area or its value is null, which is the case after a failed
        // load.
        if(mAreaSpinner != null && favoriteArea != null && favoriteArea.getBacino() != null) {
            runOnUiThread(() -> {
                Log.i("SELECT_AREA", "SET SELECTION: " + favoriteArea.getBacino().toString());
                // The enum ordinal is used directly as the spinner position, e.g. the third
                // constant selects the third row.
                mAreaSpinner.setSelection(favoriteArea.getBacino().ordinal());
            });
        }
    }

    void updateFavoriteStops(List<Stop> stops) {
        // Nothing is shown until initAdapters has created the adapter, which needs the
        // RecyclerView to exist.
        if(mFavStopsAdapter == null) { return; }

        // The whole list is cleared and refilled on the UI thread, whichever thread delivers the
        // server reply.
        runOnUiThread(() -> {
            mFavStopsAdapter.clear();
            mFavStopsAdapter.addAll(stops);
            mFavStopsAdapter.notifyDataSetChanged();
        });
    }


    @Override
    protected int layoutId() {
        return R.layout.fragment_settings_main;
    }
}
