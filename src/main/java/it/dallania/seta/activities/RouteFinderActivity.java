/*
 * Lets the user pick a start address, an end address, a departure date and a departure time, then
 * opens the route map screen with those choices. Addresses come back from AddressActivity through
 * onActivityResult as Coordinates, while the date and time come from picker dialogs that write the
 * day, month, year, hour and minute fields. Every entry point (onCreate, onResume,
 * onResumeVerified and each address result) calls updateViews, which refreshes the field texts and
 * the search button state. The date and time shown in the fields are later parsed back into
 * milliseconds when the map is opened.
 */
package it.dallania.seta.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.FormatHelper;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.views.StandingAutoCompleteTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("NullableProblems")
public class RouteFinderActivity extends SectionActivityBase {
    View bgEndAddress;
    FrameLayout end_address;
    View fromBgSearch;
    View bgStartDate;
    View bgStartHour;
    FrameLayout searchFrameLayout;
    FrameLayout start_date;
    FrameLayout start_hours;
    FrameLayout startAddressFrame;
    ImageView imgEndAddress;
    ImageView imgSearch;
    ImageView imgStartAddress;
    ImageView imgStartDate;
    ImageView imgStartHour;
    StandingAutoCompleteTextView txtEndAddress;
    TextView searchText;
    StandingAutoCompleteTextView txtStartAddress;
    StandingAutoCompleteTextView txtStartDate;
    StandingAutoCompleteTextView txtStartHour;
    Coordinates fromLocation;
    Coordinates toLocation;

    int mDay;
    int mMonth;
    int mYear;
    int mHour;
    int mEndHour;
    int mMinute;

    View bgStartAddress;

    TimePickerDialog mPickerTime;
    DatePickerDialog mPickerDate;

    DatePickerDialog.OnDateSetListener mDateSetLister;
    TimePickerDialog.OnTimeSetListener mTimeSetListener;

    public RouteFinderActivity() {
        // Both ends start as empty Coordinates, so updateViews can read their descriptions before
        // the user has chosen any address.
        fromLocation = new Coordinates().setResultIndex(1);
        toLocation = new Coordinates().setResultIndex(1);

        // initialize datetimes
        mDay = 0;
        mMonth = 0;
        // A year of 0 marks the date and time as not yet filled in; updateViews checks it to fill
        // in the current date and time only once.
        mYear = 0;
        mHour = 0;
        mEndHour = 0;
        mMinute = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_finder);

        // The views must be looked up before listeners, strings and texts are applied to them,
        // because each later step uses these fields.
        findViews();
        setListeners();
        setStrings();
        updateViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with data, RESULT_OK and the coordinates extra replaces a location; a
        // cancelled search keeps the previous address, yet the views are still refreshed.
        if (data != null) {
            // if a result exists
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // These must match the request codes sent by gotoAddressPage for the start
                    // and end address.
                    case Const.REQ_CODE_ROUTE_FINDER_START_ADDRESS:
                        if (data.hasExtra("extra_result_coords")) {
                            this.fromLocation = (Coordinates) data.getSerializableExtra("extra_result_coords");
                        }
                        break;
                    case Const.REQ_CODE_ROUTE_FINDER_END_ADDRESS:
                        if (data.hasExtra("extra_result_coords")) {
                            this.toLocation = (Coordinates) data.getSerializableExtra("extra_result_coords");
                        }
                        break;
                }
            }
        }
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is kept hidden because the fields are filled through the address page and
        // the pickers, not by typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The analytics screen name is the page title in upper case.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);

        updateViews();
    }

    @Override
    protected void onResumeVerified(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);

        updateViews();
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    /**
     * Mappa le viste dall'XML.
     */
    void findViews() {
        // Every frame holds children with the same ids, so each lookup is scoped to its own frame
        // to get that row's text, icon and background.
        startAddressFrame = findViewById(R.id.start_address);
        txtStartAddress = startAddressFrame.findViewById(R.id.autoCompleteTextView);
        imgStartAddress = startAddressFrame.findViewById(R.id.search_icon);
        bgStartAddress = startAddressFrame.findViewById(R.id.search_bg);

        start_hours = findViewById(R.id.start_hours);
        txtStartHour = start_hours.findViewById(R.id.autoCompleteTextView);
        imgStartHour = start_hours.findViewById(R.id.search_icon);
        bgStartHour = start_hours.findViewById(R.id.search_bg);

        start_date = findViewById(R.id.start_date);
        txtStartDate = start_date.findViewById(R.id.autoCompleteTextView);
        imgStartDate = start_date.findViewById(R.id.search_icon);
        bgStartDate = start_date.findViewById(R.id.search_bg);

        end_address = findViewById(R.id.end_address);
        txtEndAddress = end_address.findViewById(R.id.autoCompleteTextView);
        imgEndAddress = end_address.findViewById(R.id.search_icon);
        bgEndAddress = end_address.findViewById(R.id.search_bg);

        searchFrameLayout = findViewById(R.id.buttons);
        imgSearch = searchFrameLayout.findViewById(R.id.search_icon);
        searchText = searchFrameLayout.findViewById(R.id.button_text);
        fromBgSearch = searchFrameLayout.findViewById(R.id.search_bg);
    }

    /**
     * Update le viste prima di essere mostrate sullo schermo.
     */
    private void updateViews() {
        // Posted to the UI thread, so it can also be called from result and resume callbacks.
        runOnUiThread(() -> {

            // A null location shows as empty text, which keeps the search button disabled.
            String txtFromAddress = fromLocation != null ? FormatHelper.inlineStr(fromLocation.getDescription()) : "";
            String txtEndAddress = toLocation != null ? FormatHelper.inlineStr(toLocation.getDescription()) : "";

            ViewHelper.focusable(this.txtStartAddress, false);
            ViewHelper.focusable(this.txtEndAddress, false);
            ViewHelper.focusable(this.txtStartDate, false);
            ViewHelper.focusable(this.txtStartHour, false);

            ViewHelper.text(this.txtStartAddress, txtFromAddress);
            ViewHelper.text(this.txtEndAddress, txtEndAddress);

            ViewHelper.image(this.imgStartAddress, R.drawable.ico_indirizzo_partenza);
            ViewHelper.image(this.imgStartDate, R.drawable.ico_calendar);
            ViewHelper.image(this.imgStartHour, R.drawable.ico_clock);
            ViewHelper.image(this.imgEndAddress, R.drawable.ico_indirizzo_arrivo);
            ViewHelper.image(this.imgSearch, R.drawable.ico_percorso_vuota);

            // Runs after the address texts are set, so the enabled state matches what is on
            // screen.
            checkAllFieldsCompiled();

            // the first time only, set current date and current time of day; later calls keep
            // the date and time chosen since.
            if (mYear != 0) return;
            Calendar c = Calendar.getInstance();

            mDay = c.get(Calendar.DAY_OF_MONTH);
            mMonth = c.get(Calendar.MONTH);
            // Calendar.MONTH counts from 0, so the field keeps a 1-based month, e.g. March gives 2
            // and is stored and shown as 3; showDatePicker subtracts 1 again.
            mMonth++;
            mYear = c.get(Calendar.YEAR);
            // Day and month are not zero-padded, e.g. "5/3/" plus the year; createMsDepartureTime
            // still parses this, since SimpleDateFormat accepts single-digit numbers for dd and MM
            // when parsing.
            txtStartDate.setText(mDay + "/" + mMonth + "/" + mYear);

            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
            // The "dalle ore " prefix must stay the same as the text removed in
            // createMsDepartureTime, or parsing fails and the departure time becomes 0.
            txtStartHour.setText(String.format("dalle ore %02d:%02d", mHour, mMinute));
        });
    }

    /**
     * Setta le stringhe dall'XML.
     */
    @Override
    protected void setStrings() {
        // The section id extra is optional; when it is missing, the current section is left as it
        // is.
        Integer sectionId = (Integer) getExtra("extra_section_id");
        if (sectionId != null)
            setCurrentSectionId(sectionId);
        super.setStrings();
        ViewHelper.text(searchText, R.string.calculate_path);
        ViewHelper.hint(txtStartAddress, R.string.address_input_hint_from);
        ViewHelper.hint(txtStartHour, R.string.address_input_hint_start_hour);
        ViewHelper.hint(txtStartDate, R.string.address_input_hint_start_date);
        ViewHelper.hint(txtEndAddress, R.string.address_input_hint_to);
    }

    /**
     * Setta i vari listener.
     */
     void setListeners() {
        // The text and its background both open the address page; gotoAddressPage tells start from
        // end by which view was tapped.
        ViewHelper.click(txtStartAddress, this::gotoAddressPage);
        ViewHelper.click(bgStartAddress, this::gotoAddressPage);

        ViewHelper.click(txtEndAddress, this::gotoAddressPage);
        ViewHelper.click(bgEndAddress, this::gotoAddressPage);

        ViewHelper.click(txtStartDate, this::showDatePicker);
        ViewHelper.click(bgStartDate, this::showDatePicker);

        ViewHelper.click(txtStartHour, this::showTimePicker);
        ViewHelper.click(bgStartHour, this::showTimePicker);

        // Both the background and the label go to the map; gotoMap checks the addresses itself,
        // because checkAllFieldsCompiled only disables the background.
        ViewHelper.click(fromBgSearch, v -> gotoMap());
        ViewHelper.click(searchText, v -> gotoMap());
        // These listeners are created here, so showDatePicker and showTimePicker rely on onCreate
        // having run setListeners first.
        mDateSetLister = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                mDay = dayOfMonth;
                // The picker also reports a 0-based month, turned into the same 1-based value the
                // initial date uses.
                mMonth = monthOfYear;
                mMonth++;
                mYear = year;
                txtStartDate.setText(dayOfMonth + "/" + mMonth + "/" + year);
            }
        };

        mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                // Uses the same 24-hour, zero-padded format as updateViews, e.g. hour 9 and minute
                // 7 give "dalle ore 09:07".
                txtStartHour.setText(String.format("dalle ore %02d:%02d", hourOfDay, minute));
            }
        };
    }

    /**
     * Apre la pagina Search Address
     *
     * @param v View
     */
    private void gotoAddressPage(View v) {
        Intent goToAddress = new Intent(this, AddressActivity.class);
        // Both addresses open the same page with the same extras; only the request code below
        // tells the result apart.
        goToAddress.putExtra("extra_extra_address_behavior", Const.AddressActivityBehavior.START_FROM_ROUTE_FINDER);
        goToAddress.putExtra("extra_section_id", getCurrentSection().getId());

        // A view that is neither address row starts nothing.
        if (v.equals(bgStartAddress) || v.equals(txtStartAddress)) {
            // if user is inserting the start address.
            startActivityForResult(goToAddress, Const.REQ_CODE_ROUTE_FINDER_START_ADDRESS);
        } else if (v.equals(bgEndAddress) || v.equals(txtEndAddress)) {
            // if user is inserting the end address.
            startActivityForResult(goToAddress, Const.REQ_CODE_ROUTE_FINDER_END_ADDRESS);
        }
    }

    /**
     * Naviga verso la mappa di risultato.
     */
    private void gotoMap() {

        // Opens the map only when both address texts are non-empty; otherwise the tap does
        // nothing.
        if (txtStartAddress != null && !txtStartAddress.getText().toString().equals("")
                & txtEndAddress != null && !txtEndAddress.getText().toString().equals("")) {
            Intent goto_map = new Intent(this, RouteFinderMapActivity.class);
            // creo il bundle da passare
            Bundle extras = new Bundle();
            extras.putInt("extra_section_id", getCurrentSection().getId());
            // The Coordinates are passed whole; the map screen gets the objects, not the displayed
            // texts.
            extras.putSerializable("extra_start_address", this.fromLocation);
            extras.putSerializable("extra_end_address", this.toLocation);
            extras.putLong("extra_departure_time", createMsDepartureTime());

            // eseguo l'intent passando gli extra
            startActivity(goto_map.putExtras(extras));
        }
    }

    /**
     * Crea l'orario di partenza in millisecondi dalla data e dall'ora inserite.
     * @return l'orario di partenza in millisecondi, 0 se non interpretabile
     */
    private long createMsDepartureTime() {
        // Rebuilds "d/M/yyyy HH:mm" from the field texts, e.g. "5/3/" plus the year, then "
        // 09:07", once the time prefix is removed.
        String value = txtStartDate.getText().toString()
                + " "
                + txtStartHour.getText().toString().replace("dalle ore ", "");

        // The pattern has no time zone, so the text is read in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date departureDate = null;
        long departureMs = 0;
        try {
            departureDate = sdf.parse(value);
            departureMs = departureDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return departureMs;
    }

    /**
     * Mostra il date picker come dialog.
     *
     * @param v View
     */
    private void showDatePicker(View v) {

        // The fields keep a 1-based month while the dialog expects 0-based, hence mMonth - 1; the
        // dialog opens on the date chosen last or on today's date.
        this.mPickerDate = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                mDateSetLister, mYear, mMonth - 1, mDay);
        // min date is now, minus one second
        long currentTime = System.currentTimeMillis() - Const.SECONDS;
        // Days before today cannot be picked; there is no matching limit in showTimePicker, so a
        // past hour of today can still be chosen.
        mPickerDate.getDatePicker().setMinDate(currentTime);
        // A transparent window background lets only the Holo dialog itself show.
        mPickerDate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPickerDate.show();
    }

    /**
     * Mostra il time picker come dialog.
     *
     * @param v View
     */
    private void showTimePicker(View v) {
        mPickerTime = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                mTimeSetListener, mHour, mMinute, true);
        mPickerTime.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPickerTime.show();
    }

    /**
     * Controlla se tutti i campi sono stati compilati,
     * in caso sia true abilita il pulsante cerca
     */
    private void checkAllFieldsCompiled() {
        // Uses the same check as gotoMap; an empty address dims the search background to half
        // opacity and disables it, and both filled restore full opacity.
        if (!(txtStartAddress != null && !txtStartAddress.getText().toString().equals("")
                & txtEndAddress != null && !txtEndAddress.getText().toString().equals(""))) {
            fromBgSearch.setEnabled(false);
            fromBgSearch.setAlpha(0.5f);
        } else {
            fromBgSearch.setEnabled(true);
            fromBgSearch.setAlpha(1f);
        }
    }
}
