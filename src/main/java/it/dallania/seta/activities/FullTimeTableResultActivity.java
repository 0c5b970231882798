/*
 * Shows the full timetable for one stop over a date and time window taken from the launching
 * intent, together with an icon legend. onCreate issues two requests: the lines-table result fills
 * the recycler view and seeds both selected lists with every distinct line name and destination,
 * and the legend result builds a row of legend items. Each callback sets its own ended flag.
 * Whichever callback finds both flags set hides the waiting layout and, if a request failed, shows
 * a reload snackbar for the last failed response. The filters button sends the full table and the
 * current selections to the filters screen, and an OK result redraws the list from the full table.
 */
package it.dallania.seta.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.adapters.FullTimeTableLinesAdapter;
import it.dallania.seta.base_classes.ActivityBase;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.ILinesTableResultListener;
import it.dallania.seta.interfaces.IRealTimeLegendContentListener;
import it.dallania.seta.model.LineTable;
import it.dallania.seta.model.LinesTable;
import it.dallania.seta.model.RealTimeLegend;
import it.dallania.seta.model.RealTimeLegendItem;
import it.dallania.seta.model.Stop;

import java.util.ArrayList;

import okhttp3.Response;

public class FullTimeTableResultActivity extends SectionActivityBase{
    
    /**
     * Stays null when the recycler view is not found in the layout; updateLineTable then does
     * nothing.
     */
    FullTimeTableLinesAdapter linesAdapter;
    RelativeLayout waitingLayout;
    TextView currentStopName, txtDateTimeSubtitle;
    RecyclerView lines;
    ImageView filtersImageView;
    Stop stop;
    String date;
    String startTime;
    String endTime;
    String TAG;
    /**
     * Unfiltered table from the service; null until the lines request succeeds, and both
     * filterdList and startFilters read it.
     */
    LinesTable linesTable;
    FrameLayout legendFrameLayout;
    
    /**
     * Line names and destinations currently let through; filled with every distinct value on load
     * and replaced by the filters screen result.
     */
    ArrayList<String> selectedLineNameList = new ArrayList<>();
    ArrayList<String> selectedDestinationList = new ArrayList<>();
    
    /**
     * Each flag is set by its callback whether the request succeeded or failed, so together they
     * mean "both requests have answered".
     */
    boolean isLineFullTimesServiceEnded = false;
    boolean isLegendServiceEnded = false;
    /**
     * Holds the failing response that arrived last; cleared once shown, so a failure produces a
     * single snackbar.
     */
    Response lastFailedResponse = null;
    
    
    @Override
    protected boolean canGoBack() {
        return true;
    }
    
    @Override
    protected boolean isMenuVisible() {
        return false;
    }
    
    public void showWaitingDialog(boolean doShow){
        if(doShow){
            waitingLayout.setVisibility(View.VISIBLE);
        }else{
            waitingLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * True only when both flags are set, so the waiting layout stays up until both requests have
     * returned.
     */
    private boolean checkIfAllServicesFinished(){
        boolean res = false;
        if(isLineFullTimesServiceEnded
                && isLegendServiceEnded){
            res= true;
        }
        return res;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_time_table_result);
        // Cleared before the two requests start, so only their callbacks can make
        // checkIfAllServicesFinished true.
        isLineFullTimesServiceEnded = false;
        isLegendServiceEnded = false;
        TAG = getClass().getSimpleName();
        // search parameters
        if (getIntent().hasExtra("extra_result_stop")) {
            stop = (Stop) getIntent().getSerializableExtra("extra_result_stop");
        }
        if (getIntent().hasExtra("extra_fulltimetable_date")) {
            date = (String) getIntent().getSerializableExtra("extra_fulltimetable_date");
        }
        if (getIntent().hasExtra("extra_fulltimetable_time_start")) {
            startTime = (String) getIntent().getSerializableExtra("extra_fulltimetable_time_start");
        }
        if (getIntent().hasExtra("extra_fulltimetable_time_end")) {
            endTime = (String) getIntent().getSerializableExtra("extra_fulltimetable_time_end");
        }
        // Views and the adapter must exist before the requests start, because the callbacks write
        // into them.
        findViews();
        setButtonsListeners();
        setStrings();
        initAdapters();
        showWaitingDialog(true);
        ws().getLinesTable(app().device(), stop, date, startTime, endTime, new ILinesTableResultListener() {
            @Override
            public void onResult(boolean bResult,
                                 Exception ex,
                                 LinesTable table,
                                 Response response) {
                // The ex argument is not read; a failure is recorded only through its response.
                isLineFullTimesServiceEnded = true;
                if (bResult) {
                    linesTable = table;
                    // populate the (un)selected lists
                    preloadSelectedLists(linesTable);
                    // populate the recyclerview
                    updateLineTable(linesTable.getLineTableList());
                }else{
                    lastFailedResponse = response;
                }
                // Example: the legend succeeds first and sets its flag, but the lines flag is
                // still false, so nothing happens; when the lines request then fails, both flags
                // are set, the waiting layout hides and the snackbar uses the lines response.
                if(checkIfAllServicesFinished()){
                    showWaitingDialog(false);
                    if(lastFailedResponse != null) {
                        showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                        lastFailedResponse = null;
                    }
                }
            }
        });
        // Same completion handling as the lines callback, so either request may finish first.
        app().getWSManager().getFullTimeLegendContent(app().device(), new IRealTimeLegendContentListener() {
            @Override
            public void onResult(boolean bResult, Exception ex, RealTimeLegend dataItem, Response response) {
                isLegendServiceEnded = true;
                if(bResult){
                    initLegendView(dataItem);
                }else{
                    lastFailedResponse = response;
                }
                if(checkIfAllServicesFinished()){
                    showWaitingDialog(false);
                    if(lastFailedResponse != null) {
                        showReloadSnackBarForResponse(lastFailedResponse, false, Snackbar.LENGTH_INDEFINITE);
                        lastFailedResponse = null;
                    }
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Screen name is the page title set in setStrings, upper-cased, followed by the detail
        // suffix.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_detail_title), null);
    }


    @Override
    protected void onResumeVerified() {
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_detail_title), null);
    }
    
    @Override
    protected void setStrings() {
        // The subtitle shows the current hour and today's date from the app, not the searched date
        // and times.
        txtDateTimeSubtitle.setText(String.format(getString(R.string.current_date_time), app().getRightNowHour(), app().getToday()));
        pageTitle.setText(getString(R.string.app_seta_full_time_table_title));
        // Falls back to an empty name when no stop extra was passed.
        String stopName = "";
        if (stop!=null){
            stopName = stop.getNome();
        }
        ViewHelper.text(currentStopName, stopName);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_CODE_FULLTIMETABLE_FILTERS is the request code used by startFilters. A cancelled
        // result or null data leaves both the previous selection and the list unchanged.
        if((data != null) && (resultCode == Activity.RESULT_OK)) {
            if(requestCode == Const.REQ_CODE_FULLTIMETABLE_FILTERS){
                if(data.hasExtra("extra_result_fulltimetable_lines_names")){
                    selectedLineNameList = data.getStringArrayListExtra("extra_result_fulltimetable_lines_names");
                }

                if(data.hasExtra("extra_result_fulltimetable_lines_destinations")){
                    selectedDestinationList = data.getStringArrayListExtra("extra_result_fulltimetable_lines_destinations");
                }
                // update fulltimetable tableview
                updateLineTable(filterdList(selectedLineNameList,selectedDestinationList));
            }
        }
    }

    void findViews() {
        filtersImageView = (ImageView) findViewById(R.id.filters_button);
        currentStopName = (TextView) findViewById(R.id.stop_name);
        txtDateTimeSubtitle = (TextView) findViewById(R.id.datetime);
        lines = (RecyclerView)findViewById(R.id.lines);
        legendFrameLayout = (FrameLayout)findViewById(R.id.legendFrameLayout);
        waitingLayout = (RelativeLayout)findViewById(R.id.wait);
    }

    void setButtonsListeners() {
        filtersImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFilters();
            }
        });
    }

    // adapter

    void initAdapters(){
        // The adapter is created only if the recycler view exists, which is what updateLineTable
        // checks.
        if (lines != null) {
            linesAdapter = new FullTimeTableLinesAdapter(R.layout.fulltime_table_line_item);
            lines.setNestedScrollingEnabled(false);
            lines.setAdapter(linesAdapter);
        }
    }

    /**
     * Deduplicates with contains and keeps first-seen order. Example: rows (1,A), (1,B), (2,A)
     * give names [1,2] and destinations [A,B], so the first display lets every row through.
     */
    private void preloadSelectedLists(LinesTable lt){
        selectedLineNameList.clear();
        selectedDestinationList.clear();
        for (LineTable lineTable:lt.getLineTableList()) {
            if (!selectedLineNameList.contains(lineTable.getLineName())){
                selectedLineNameList.add(lineTable.getLineName());
            }
            if (!selectedDestinationList.contains(lineTable.getDestinationName())){
                selectedDestinationList.add(lineTable.getDestinationName());
            }
        }
    }

    // filters

    void startFilters() {
        // Sends the live selection lists; the extra keys must match the ones the filters screen
        // reads and returns.
        Intent i = new Intent(this, FullTimeTableResultFiltersActivity.class);
        // send original fulltimetable data
        i.putExtra("extra_filltimetable_lines_table", linesTable);
        // send selected data
        i.putExtra("extra_result_fulltimetable_lines_names", selectedLineNameList);
        i.putExtra("extra_result_fulltimetable_lines_destinations",selectedDestinationList);
        startActivityForResult(i, Const.REQ_CODE_FULLTIMETABLE_FILTERS);
    }

    // methods

    private ArrayList<LineTable> filterdList(ArrayList<String> selectedLineNameList, ArrayList<String> selectedDestinationList){
        ArrayList<LineTable> lines = new ArrayList<>();
        for (LineTable lineTable:linesTable.getLineTableList()) {
            String lineName = lineTable.getLineName();
            String destinationName = lineTable.getDestinationName();
            boolean isNameSelected = selectedLineNameList.contains(lineName);
            boolean isDestinationSelected = selectedDestinationList.contains(destinationName);
            if (isNameSelected && isDestinationSelected){
                lines.add(lineTable);
            }
        }
        return lines;
    }
    
    private void updateLineTable(ArrayList<LineTable> lines){
        if(linesAdapter==null) {
            return;
        }
        // Posted to the UI thread because it is called from the service callback as well as from
        // onActivityResult.
        runOnUiThread(()-> {
            linesAdapter.clear();
            linesAdapter.addAll(lines);
            linesAdapter.notifyDataSetChanged();
            // The recycler view is shown only when the refilled adapter has rows.
            if(linesAdapter.getItemCount()>0){
                ViewHelper.show(this.lines);
            }else{
                ViewHelper.hide(this.lines);
            }
        });
    }
    
    /**
     * Inflates one legend item per entry into a scrollable container and appends that container to
     * legendFrameLayout, so each call adds another legend.
     */
    private void initLegendView(RealTimeLegend legend){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int widthForOneLegendItem = (width-8)/3;
        ActivityBase.convertPixelsToDp(widthForOneLegendItem,this);
        ConstraintLayout mainContainer = (ConstraintLayout) View.inflate(this, R.layout.map_legend_scrollable_layout, null);
        LinearLayout legendScrollLinearLayout = (LinearLayout)mainContainer.findViewById(R.id.legend_scroll_linear_layout);
        for (RealTimeLegendItem legendItem:legend.getLegendItemArrayList()) {
            RelativeLayout legendItemView = (RelativeLayout) View.inflate(this, R.layout.map_legend_item_layout, null);
            ImageView imageView = (ImageView)legendItemView.findViewById(R.id.item_image_view);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            float widthValueInDp = 20;
            // Icons are forced to a 20 dp square, converted to pixels for the layout params.
            params.width = (int) ActivityBase.convertDpToPixel(widthValueInDp,this);
            params.height = (int)ActivityBase.convertDpToPixel(widthValueInDp,this);
            imageView.setLayoutParams(params);
            // Skips starting an image load once the activity is finishing.
            if(!isFinishing()){
                // The application context ties the Glide request to the app rather than to this
                // activity.
                Glide.with(this.getApplicationContext())
                        .load(legendItem.getIconUrl())
                        .into(imageView);
            }
            TextView titleTextView = (TextView)legendItemView.findViewById(R.id.item_title);
            // This exact label from the service is replaced with the localized unavailable_data
            // string; any other label is shown as received.
            if(legendItem.getLabelTitle().equals("Dato non disponibile")){
                titleTextView.setText(getString(R.string.unavailable_data));
            }else{
                titleTextView.setText(legendItem.getLabelTitle());
            }
            legendScrollLinearLayout.addView(legendItemView);
        }
        legendFrameLayout.addView(mainContainer);
    }
}
