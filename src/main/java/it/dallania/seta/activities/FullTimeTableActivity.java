/*
 * Lets the user pick a date and a start and end time for one stop, then opens
 * FullTimeTableResultActivity with them. onCreate finds views, reads the stop and its last
 * available date from the intent, wires click handlers and picker listeners, sets texts, then
 * fills defaults of today, the current time and one hour later. The date and time picker dialogs
 * write into the shared mDay, mMonth, mYear and hour and minute fields, which
 * goToFullTimeTableResults formats into compact digit strings.
 */
package it.dallania.seta.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Stop;
import it.dallania.seta.views.StandingAutoCompleteTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FullTimeTableActivity extends SectionActivityBase{

    /* Stop and last available date */
    Stop stop;
    /**
     * Expected as yyyy-MM-dd; when it parses, it caps the selectable date in showDatePicker,
     * otherwise no cap is set.
     */
    String lastDateForStop;

    TextView currentStopName, txtDateTimeSubtitle, searchText;

    FrameLayout calendarFrameLayout, hoursStartFrameLayout, hoursEndFrameLayout, searchFrameLayout;

    /* Date and hours */
    StandingAutoCompleteTextView calendarText, hoursStartText, hoursEndText;

    /* Icons */
    ImageView imgCalendar, imgHoursStart, imgHoursEnd, imgSearch;

    View fromBgCalendar, fromBgHoursStart, fromBgHoursEnd, fromBgSearch;

    /**
     * Dialogs are rebuilt on every tap so they open on the current field values.
     */
    DatePickerDialog mPickerDate;
    TimePickerDialog mPickerTime;

    DatePickerDialog.OnDateSetListener mDateSetLister;
    /**
     * mTimeSetListener writes the start time, mTimeEndSetListener the end time.
     */
    TimePickerDialog.OnTimeSetListener mTimeSetListener, mTimeEndSetListener;

    /**
     * mMonth is 1-based (1..12), unlike Calendar.
     */
    int mDay = 0, mMonth = 0, mYear = 0, mHour = 0 , mEndHour = 0, mMinute = 0, mEndMinute = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_time_table);

        // Views are found before anything else because every later step touches them.
        findViews();

        // The stop is read before setStrings, which shows its name; a missing extra leaves it null
        // and the name empty.
        if(getIntent().hasExtra("extra_result_stop")){
            stop = (Stop) getIntent().getSerializableExtra("extra_result_stop");
        }

        if(getIntent().hasExtra("extra_result_stop_info")){
            lastDateForStop = (String) getIntent().getSerializableExtra("extra_result_stop_info");
        }

        setListeners();
        setStrings();
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
    }

    @Override
    protected void onResumeVerified() {
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
    }

    @Override
    protected boolean canGoBack(){
        return true;
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    private Date getDateFromString(String dateString){
        String inputPattern = "yyyy-MM-dd";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

        Date parsedDate = null;
        try {
            parsedDate = inputFormat.parse(dateString);
        } catch (ParseException pe) {
            // Unparseable text is logged and yields null; the caller then sets no maximum date.
            pe.printStackTrace();
        } catch (Throwable t) {
            // any other failure (e.g. missing date) yields null
        }

        return parsedDate;
    }

    @Override
    protected void setStrings(){

        /* Current datetime */
        txtDateTimeSubtitle.setText(String.format(getString(R.string.current_date_time), app().getRightNowHour(), app().getToday()));
        pageTitle.setText(getString(R.string.app_seta_full_time_table_title));

        // A missing stop shows an empty name rather than failing.
        String stopName = stop != null ? stop.getNome() : "";

        ViewHelper.text(currentStopName, stopName);
    }

    private void updateViews(){

        // Only the view setup is posted to the UI thread; the defaults below are computed and
        // shown right away.
        runOnUiThread(() -> {
            /* Focusable */
            calendarText.setFocusable(false);
            hoursStartText.setFocusable(false);
            hoursEndText.setFocusable(false);

            /* Icons */
            ViewHelper.image(imgCalendar, R.drawable.ico_calendar);
            ViewHelper.image(imgHoursStart, R.drawable.ico_clock);
            ViewHelper.image(imgHoursEnd, R.drawable.ico_clock);
            ViewHelper.image(imgSearch, R.drawable.ico_search);

            searchText.setText(getString(R.string.start_search));
        });

        /* Default date and hours */
        final Calendar c = Calendar.getInstance();

        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based, so 1 is added to keep mMonth in 1..12.
        mMonth = c.get(Calendar.MONTH) + 1;
        mYear = c.get(Calendar.YEAR);

        // Shown as day/month/year without zero padding.
        calendarText.setText(mDay + "/" + (mMonth) + "/" + mYear);

        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        hoursStartText.setText(String.format("dalle ore %02d:%02d", mHour, mMinute));

        // The end defaults to one hour later with the same minutes; from 23:30 the end becomes
        // 00:30, since only the hour of day is kept.
        c.add(Calendar.HOUR, 1);

        mEndHour = c.get(Calendar.HOUR_OF_DAY);
        mEndMinute = mMinute;
        hoursEndText.setText(String.format("alle ore %02d:%02d", mEndHour, mEndMinute));
    }

    void setListeners(){

        // Text and background of each field share one handler; showTimePicker tells start from end
        // by the touched view.
        ViewHelper.click(calendarText, this::showDatePicker);
        ViewHelper.click(fromBgCalendar, this::showDatePicker);
        ViewHelper.click(hoursStartText, this::showTimePicker);
        ViewHelper.click(fromBgHoursStart, this::showTimePicker);
        ViewHelper.click(hoursEndText, this::showTimePicker);
        ViewHelper.click(fromBgHoursEnd, this::showTimePicker);
        ViewHelper.click(searchText, this::goToFullTimeTableResults);
        ViewHelper.click(fromBgSearch, this::goToFullTimeTableResults);

        mDateSetLister = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                mDay = d;
                // The picker reports a 0-based month, stored here 1-based.
                mMonth = m + 1;
                mYear = y;

                calendarText.setText(mDay + "/" + mMonth + "/" + mYear);
            }
        };


        mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int m) {
                mHour = h;
                mMinute = m;

                hoursStartText.setText(String.format("dalle ore %02d:%02d", h, m));
            }
        };

        mTimeEndSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int m) {
                mEndHour = h;
                mEndMinute = m;

                hoursEndText.setText(String.format("alle ore %02d:%02d", h, m));
            }
        };
    }

    void showDatePicker(View viewToTouch){
        // mMonth - 1 converts back to the 0-based month the dialog expects, so it opens on the
        // current selection.
        mPickerDate = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, mDateSetLister, mYear, mMonth - 1, mDay);

        // The earliest selectable date is the current time minus Const.SECONDS.
        final Long currentTime = System.currentTimeMillis() - Const.SECONDS;

        mPickerDate.getDatePicker().setMinDate(currentTime);
        // With no or an unparseable last date, getDateFromString returns null and no upper limit
        // is set.
        Date date = getDateFromString(lastDateForStop);
        if (date != null) {
            mPickerDate.getDatePicker().setMaxDate(date.getTime());
        }

        mPickerDate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPickerDate.show();
    }

    private void showTimePicker(View viewToTouch){

        // Only the start text or background open the start-time dialog; every other view opens the
        // end-time dialog with the end values, both in 24-hour mode.
        if(viewToTouch.equals(hoursStartText) || viewToTouch.equals(fromBgHoursStart))
            mPickerTime = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, mTimeSetListener, mHour, mMinute, true);
        else
            mPickerTime = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, mTimeEndSetListener, mEndHour, mEndMinute, true);

        mPickerTime.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPickerTime.show();
    }

    void findViews(){
        currentStopName = findViewById(R.id.stop_name);
        txtDateTimeSubtitle = findViewById(R.id.datetime);

        calendarFrameLayout = findViewById(R.id.calendar);
        // Each included block repeats the same child ids, so lookups are scoped to its frame to
        // get that block's own views.
        imgCalendar = calendarFrameLayout.findViewById(R.id.search_icon);
        calendarText = calendarFrameLayout.findViewById(R.id.autoCompleteTextView);
        fromBgCalendar = calendarFrameLayout.findViewById(R.id.search_bg);

        hoursStartFrameLayout = findViewById(R.id.hours_start);
        imgHoursStart = hoursStartFrameLayout.findViewById(R.id.search_icon);
        hoursStartText = hoursStartFrameLayout.findViewById(R.id.autoCompleteTextView);
        fromBgHoursStart = hoursStartFrameLayout.findViewById(R.id.search_bg);

        hoursEndFrameLayout = findViewById(R.id.hours_end);
        imgHoursEnd = hoursEndFrameLayout.findViewById(R.id.search_icon);
        hoursEndText = hoursEndFrameLayout.findViewById(R.id.autoCompleteTextView);
        fromBgHoursEnd = hoursEndFrameLayout.findViewById(R.id.search_bg);

        searchFrameLayout = findViewById(R.id.buttons);
        imgSearch = searchFrameLayout.findViewById(R.id.search_icon);
        searchText = searchFrameLayout.findViewById(R.id.button_text);
        fromBgSearch = searchFrameLayout.findViewById(R.id.search_bg);
    }

    /******
     * Go to full timetable results page
     ******/
    void goToFullTimeTableResults(View view){
        Intent intent = new Intent(FullTimeTableActivity.this, FullTimeTableResultActivity.class);
        intent.putExtra("extra_result_stop", stop);
        // Year first, then two-digit month and day, so month 3 and day 7 end in 0307.
        intent.putExtra("extra_fulltimetable_date", String.format("%d%02d%02d",mYear, mMonth, mDay));
        // 9:05 becomes "0905".
        intent.putExtra("extra_fulltimetable_time_start", String.format("%02d%02d",mHour, mMinute));
        // The end time uses the same four-digit hour-and-minute form as the start.
        intent.putExtra("extra_fulltimetable_time_end", String.format("%02d%02d",mEndHour, mEndMinute));
        startActivity(intent);
    }
}
