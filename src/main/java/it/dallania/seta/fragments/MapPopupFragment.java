/*
 * Shows a stop's real-time line times in a popup panel over a map. showStopInfoWindow records the
 * stop as lastStop, turns on the host activity's waiting dialog, hides its map overlay and
 * requests the line times. When a response for that stop arrives, the list is filled, the dialog
 * is turned off, the host scrolls to the map and centres it on the stop, a reload snackbar appears
 * on failure, and the panel becomes visible. Host-specific steps are chosen by instanceof among
 * three activity types. The close control clears and hides the panel, the plus icon and all-times
 * text pass lastStop to a MoreDetailsListener, and tapping a bus in a row asks the host to open
 * its bus popup.
 */
package it.dallania.seta.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.R;
import it.dallania.seta.activities.StopInfoActivity;
import it.dallania.seta.activities.StopsActivity;
import it.dallania.seta.activities.TimeTableActivity;
import it.dallania.seta.adapters.RealTimeLinesAdapter;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.FragmentBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.LineTime;
import it.dallania.seta.model.Stop;

import java.util.ArrayList;
import java.util.List;

public class MapPopupFragment extends FragmentBase {

    //region V CONTROLS
    @V(R.id.plus)
    ImageView imgPlus;

    @V(R.id.closer)
    View mapCloser;

    /**
     * Root view of the fragment; showing or hiding it opens or closes the whole popup.
     */
    View mapPopup;

    @V(R.id.title)
    TextView mapPopupTitle;

    @V(R.id.lines)
    RecyclerView mapPopupLines;

    @V(R.id.txtAllTimes)
    TextView txtAllTimes;
    //endregion

    RealTimeLinesAdapter mapPopupLinesAdapter;

    /**
     * Rows of the last response; clicked row positions index into it, a failed response empties it
     * in place, and placeholder rows appended by updateTimingLines land here too.
     */
    List<LineTime> timingLines = null;

    @Override
    protected void initFragment(Bundle savedInstanceState) {

        // setListeners and the hide below dereference mapPopup, and setListeners also
        // mapPopupLines, so both must be set by this point.
        this.mapPopup = getView();
        initAdapters();
        setListeners();

        /*
            nasconde l'overlay iniziale
         */
        ViewHelper.hide(this.mapPopup);
    }

    /**
     * The adapter exists only if the lines view was bound; updateTimingLines checks for it.
     */
    private void initAdapters() {
        if (mapPopupLines != null) {
            mapPopupLinesAdapter = new RealTimeLinesAdapter(R.layout.map_popup_line_item);
            mapPopupLinesAdapter.setWhereIsTheBusClickListener(this::openPopupWhereIsTheBus);
            mapPopupLines.setAdapter(mapPopupLinesAdapter);
        }
    }

    /**
     * The row's position comes from the view's integer tag and indexes timingLines, so the tag
     * must match a position in the current list. A host of one of the three types opens its popup
     * for that row's bus number; any other host gets only the analytics screen call.
     */
    private void openPopupWhereIsTheBus(View busLayout) {
        int pos = activity.getIntTag(busLayout);
        LineTime lineTime = timingLines.get(pos);
        Log.e("CLICCATO", "CLICK SUL BUS: " + activity.getIntTag(busLayout));
        app().getmFirebaseAnalytics().setCurrentScreen(getActivity(), getString(R.string.popupWhereIsTheBusWebViewTitle).toUpperCase(), null);

        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity != null) {
            if (fragmentActivity instanceof StopInfoActivity) {
                ((StopInfoActivity) fragmentActivity).openPopupFromFumetto(lineTime.getNum_bus());
            } else if (fragmentActivity instanceof TimeTableActivity) {
                ((TimeTableActivity) fragmentActivity).openPopupFromFumetto(lineTime.getNum_bus());

            } else if (fragmentActivity instanceof StopsActivity) {
                ((StopsActivity) fragmentActivity).openPopupFromFumetto(lineTime.getNum_bus());
            }
        }
    }

    private void setListeners() {
        ViewHelper.click(mapCloser, this::hideStopInfoWindow);

        // Both the all-times text and the plus icon send the stop shown last, which is null before
        // any stop was shown.
        ViewHelper.click(txtAllTimes, view -> {
            if (detailListener != null) {
                detailListener.onMoreDetailsClick(lastStop);
            }
        });

        ViewHelper.click(imgPlus, view -> {
            if (detailListener != null) {
                detailListener.onMoreDetailsClick(lastStop);
            }
        });

        // Clickable views consume the taps they receive, so touches on the panel do not fall
        // through to the map below.
        mapPopup.setClickable(true);
        mapPopupLines.setClickable(true);
    }


    Stop lastStop;

    MoreDetailsListener detailListener;

    public interface MoreDetailsListener {
        void onMoreDetailsClick(Stop stop);
    }

    /**
     * Returns false only for a null stop; for any other it returns true, though the panel appears
     * only when the response arrives.
     */
    public boolean showStopInfoWindow(Marker marker, Stop stop) {
        if (stop == null) return false;


        // Emptied at once so the previous stop's rows are not left showing while the request is
        // pending.
        mapPopupLinesAdapter.clear();
        mapPopupLinesAdapter.notifyDataSetChanged();
        final Activity activity = this.getActivity();
        if (activity != null) {

            /*
            LOG per analytics
             */

            Bundle analytics = new Bundle();
            // Logs the stop's palina value under the parameter name from the string resources.
            analytics.putString(activity.getString(R.string.analytics_palina_title), stop.getPalina());
            app().getmFirebaseAnalytics().logEvent(activity.getString(R.string.analytics_pin_fumetto_title), analytics);

        }

        ViewGroup parentView = (ViewGroup) getView().getParent();


        // Must be set before retrieveTimingLines, since the response callback compares the stop
        // against it by reference.
        lastStop = stop;

        // Each supported host turns its waiting dialog on here and off in the response callback;
        // any other host gets neither.
        if (getActivity() instanceof TimeTableActivity) {
            ((TimeTableActivity) getActivity()).showWaitingDialog(true);

            ViewHelper.hide(((TimeTableActivity) getActivity()).mapContainer.overlayView);

        } else if (getActivity() instanceof StopsActivity) {
            ((StopsActivity) getActivity()).showWaitingDialog(true);

            ViewHelper.hide(((StopsActivity) getActivity()).mapContainer.overlayView);

        } else if (getActivity() instanceof StopInfoActivity) {
            ((StopInfoActivity) getActivity()).showWaitingDialog(true);

            ViewHelper.hide(((StopInfoActivity) getActivity()).mapContainer.overlayView);
        }


        retrieveTimingLines(stop);

        ViewHelper.text(mapPopupTitle, stop.getNome());

        return true;
    }


    /**
     * Takes a View so it can serve directly as the close control's click handler.
     */
    public void hideStopInfoWindow(View view) {
        mapPopupLinesAdapter.clear();
        mapPopupLinesAdapter.notifyDataSetChanged();
        this.runOnUiThread(() -> {
            ViewHelper.hide(this.mapPopup);
        });
    }


    void retrieveTimingLines(Stop stop) {
        // The callback is re-posted to the UI thread. The popup is shown after every response for
        // the stop tapped last, whether it succeeded or failed; an earlier stop's one is dropped.
        ws().getLineTimesFumetto(app().device(), stop, (successful, error, obj, response) -> {
            runOnUiThread(() -> {
                // Identity comparison: only the same Stop object last passed to showStopInfoWindow
                // counts.
                if (stop != lastStop) return;
                if (successful) {
                    // The field takes the response's own list, which updateTimingLines may append
                    // placeholder rows to.
                    timingLines = obj.getLineTimeList();
                } else {
                    // Emptying the old list makes updateTimingLines show the placeholder rows; if
                    // no list was ever received, no rows are shown.
                    if (timingLines != null) timingLines.clear();
                }
                updateTimingLines(timingLines);
                if (getActivity() instanceof TimeTableActivity) {
                    TimeTableActivity timeTableActivity = ((TimeTableActivity) getActivity());
                    timeTableActivity.showWaitingDialog(false);

                    // Scrolls the host's scroll view to the top of the map container over 1000 ms,
                    // then centres the map on the stop.
                    ObjectAnimator.ofInt(timeTableActivity.scrollView, "scrollY", timeTableActivity.mapContainer.getTop()).setDuration(1000).start();

                    timeTableActivity.mapFragment.moveMapOnLocation(stop.getCoordinate());

                    if (!successful) {
                        timeTableActivity.showPublicReloadSnackBarForResponse(response, true, Snackbar.LENGTH_LONG);
                    }
                } else if (getActivity() instanceof StopsActivity) {
                    StopsActivity stopsActivity = ((StopsActivity) getActivity());

                    stopsActivity.showWaitingDialog(false);

                    ObjectAnimator.ofInt(stopsActivity.scrollView, "scrollY", stopsActivity.mapContainer.getTop()).setDuration(1000).start();

                    stopsActivity.mapFragment.moveMapOnLocation(stop.getCoordinate());

                    if (!successful) {
                        stopsActivity.showPublicReloadSnackBarForResponse(response, true, Snackbar.LENGTH_LONG);
                    }

                } else if (getActivity() instanceof StopInfoActivity) {
                    StopInfoActivity stopInfoActivity = (StopInfoActivity) getActivity();

                    stopInfoActivity.showWaitingDialog(false);
                    ObjectAnimator.ofInt(stopInfoActivity.scrollView, "scrollY", stopInfoActivity.mapContainer.getTop()).setDuration(1000).start();
                    stopInfoActivity.mapFragment.moveMapOnLocation(stop.getCoordinate());
                    if (!successful) {
                        stopInfoActivity.showPublicReloadSnackBarForResponse(response, true, Snackbar.LENGTH_LONG);
                    }
                }

                // Also reached when the host is none of the three types, in which case only the
                // rows and visibility change.
                ViewHelper.show(this.mapPopup);

            });
        });
    }


    /**
     * Does nothing without an adapter, and a null list shows no rows. An empty list is given two
     * rows in place, a blank one and one with the dati_non_disponibili text, so the caller's list
     * keeps them; an empty response therefore shows two rows.
     */
    void updateTimingLines(List<LineTime> timingLines) {

        if (mapPopupLinesAdapter == null) {
            return;
        }

        List<LineTime> finTimingLines = timingLines == null ? new ArrayList<>() : timingLines;

        // no data: show a "data not available" placeholder row
        if (timingLines != null && timingLines.size() == 0) {
            LineTime l = LineTime.makeNew("", "", "", "", "", "", "041E41", "", true, "", "");
            LineTime l2 = LineTime.makeNew("", "", getString(R.string.dati_non_disponibili), "", "", "", "041E41", "", true, "", "");
            timingLines.add(l);
            timingLines.add(l2);
        }

        // finTimingLines is the same list changed above when one was passed in, so the
        // placeholders are included.
        runOnUiThread(() -> {
            mapPopupLinesAdapter.clear();
            mapPopupLinesAdapter.addAll(finTimingLines);
            mapPopupLinesAdapter.notifyDataSetChanged();
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.map_popup;
    }

    @Override
    protected void onFragmentShown() {
    }

    /**
     * Without a listener the plus icon and all-times text do nothing.
     */
    public void setOnMoreDetailsListener(MoreDetailsListener detailListener) {
        this.detailListener = detailListener;
    }
}
