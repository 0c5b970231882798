/*
 * Lets the user check a transport ticket, either by scanning a QR code or by typing a serial
 * number, and shows the server's answer in a popup. onCreate binds the views, wires the buttons
 * and keeps a waiting overlay up until the real-time legend request answers. Both buttons end in
 * serialValidationService: the scan path passes the decoded QR text, and the typed path passes an
 * empty string. That one argument decides which request model is sent and which error wording is
 * shown. Network callbacks are not run on the UI thread, so every view change is posted through
 * runOnUiThread, and the waiting overlay is shared by both requests.
 */
package it.dallania.seta.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.IRealTimeLegendContentListener;
import it.dallania.seta.model.CardDataCheckRequestModel;
import it.dallania.seta.model.RealTimeLegend;
import it.dallania.seta.model.SerialNumberCheckRequestModel;
import it.dallania.seta.model.SerialValidationErrorResponseModel;
import it.dallania.seta.model.SerialValidationResponseModel;
import it.dallania.seta.webservices.WebServiceBase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

/**
 * Screen for checking one ticket at a time; each check replaces the popup fields with the first
 * info record returned by the check endpoint.
 */
public class TicketValidationActivity extends SectionActivityBase {

    String TAG;

    ImageButton btnScanQrcode;
    ImageButton btnVerifySerial;

    EditText edTxtSerial;

    TextView txtNameValue;
    TextView txtSerialValue;
    TextView txtPurchaseDateValue;
    TextView txtStartDateValue;
    TextView txtEndDateValue;
    TextView txtResidualValue;
    TextView txtFirstValidationValue;
    TextView txtLastValidationValue;

    TextView txtStatusValue;

    ImageView closePopupTicketValidation;
    ConstraintLayout popupTicketValidation;

    View tab3bg;

    RelativeLayout waitingLayout;

    String   accessToken;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected boolean canGoBack() {
        return true;
    }
    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so it holds the concrete class's simple name for the rest of the lifecycle.
        TAG = getClass().getSimpleName();

        setContentView(R.layout.activity_ticket_validation);

        findViews();
        setPageTitle();
        setStrings();
        setListeners();

        // The overlay stays visible until the legend callback below hides it, whether or not that
        // request succeeds.
        showWaitingDialog(true);

        app().getWSManager().getRealTimeLegendContent(app().device(), new IRealTimeLegendContentListener() {



            @Override
            public void onResult(boolean result, Exception exception, RealTimeLegend realtimeLegend, Response response) {

                // The callback can run off the main thread, and the overlay is a view, so hiding
                // it is posted to the UI thread.
                TicketValidationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                // On failure the snackbar is given an indefinite length, so it stays on screen
                // until dismissed or acted on.
                if (!result)
                    showReloadSnackBarForResponse(response, false, Snackbar.LENGTH_INDEFINITE);
            }

        });

    }

    private void findViews() {
        this.waitingLayout = findViewById(R.id.wait);

        this.btnScanQrcode = findViewById(R.id.btnScanQrcode);
        this.btnVerifySerial = findViewById(R.id.btnVerifySerial);

        this.edTxtSerial = findViewById(R.id.edEditSerial);

        this.txtNameValue = findViewById(R.id.txtNameValue);
        this.txtSerialValue = findViewById(R.id.txtSerialValue);
        this.txtPurchaseDateValue = findViewById(R.id.txtPurchaseDateValue);
        this.txtStatusValue = findViewById(R.id.txtStatusValue);
        this.txtStartDateValue = findViewById(R.id.txtStartDateValue);
        this.txtEndDateValue = findViewById(R.id.txtEndDateValue);
        this.txtResidualValue = findViewById(R.id.txtResidualValue);
        this.txtFirstValidationValue = findViewById(R.id.txtFirstValidationValue);
        this.txtLastValidationValue = findViewById(R.id.txtLastValidationValue);

        this.closePopupTicketValidation = findViewById(R.id.closePopupTicketValidation);
        this.popupTicketValidation = findViewById(R.id.popupTicketValidation);
    }

    protected void setPageTitle() {
        ViewHelper.text(pageTitle, getString(R.string.ticket_validation_page_title));
    }

    /**
     * Toggles between VISIBLE and GONE, so a hidden overlay takes no layout space and does not
     * cover the screen.
     */
    public void showWaitingDialog(boolean show) {
        if (show)
            waitingLayout.setVisibility(View.VISIBLE);
        else
            waitingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied on every resume, so the keyboard stays hidden when the user returns from the
        // scanner or another app.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The analytics screen name is the page title upper-cased, so it follows whatever title
        // setPageTitle put in place.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
    }

    @Override
    protected void onPause() { super.onPause(); }

    @Override
    protected void onResumeVerified() {

    }

    @Override
    protected void setStrings() {
        // The section id comes from an optional extra. When it is absent the current section is
        // left unchanged. It is set before super.setStrings so the base class sees the new
        // section.
        Integer section = (Integer) this.getExtra("extra_section_id");

        if (section != null)
            setCurrentSectionId(section);

        super.setStrings();
    }

    void setListeners()
    {
        btnScanQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The keyboard is hidden and the field loses focus before the scanner opens, so
               // neither remains once the scan result comes back.
               TicketValidationActivity.hideKeyboard(TicketValidationActivity.this);
               edTxtSerial.clearFocus();
               startQrCodeScanner();
            }
        });

        btnVerifySerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected. Whitespace-only input passes through and is
                // sent as the serial.
                if (edTxtSerial.getText().toString().isEmpty())
                    showAlert(getString(R.string.ticket_validation_verify_serial_mandatory_error));
                else {
                    TicketValidationActivity.hideKeyboard(TicketValidationActivity.this);
                    edTxtSerial.clearFocus();
                    // The empty argument selects the typed-serial branch in
                    // serialValidationService, which reads the serial from edTxtSerial.
                    serialValidationService("");
                }
            }
        });

        closePopupTicketValidation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupTicketValidation.setVisibility(View.GONE);
            }
        });
    }

    /** MANAGEMENT QRCODE LETTURA **/

    private void startQrCodeScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);

        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        // The prompt is empty, camera 0 is used, beep and saved barcode image are off, and
        // orientation is locked. Only QR codes are decoded.
        integrator.setPrompt("");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.setOrientationLocked(true);

        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that did not come from the integrator's
        // scan request, and those go to the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // A result with null contents means the scan ended without a code, for example when
            // the user backs out of the scanner.
            if (result.getContents() == null) {
                Toast.makeText(this, "Scansione annullata", Toast.LENGTH_LONG).show();
            } else {
                String codeStr = result.getContents();
                Log.d("QRCODE", codeStr );
                serialValidationService(codeStr);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** CHIAMATA AL SERVIZIO DI VALIDAZIONE **/

    private void serialValidationService(String resultQrCode) {

        SerialNumberCheckRequestModel checkRequest = new SerialNumberCheckRequestModel();
        CardDataCheckRequestModel checkCardDataRequest = new CardDataCheckRequestModel();

        // A non-empty QR string fills only the card-data model and an empty or null one fills only
        // the serial model. The same test is repeated below to pick which model becomes the JSON
        // body.
        if (resultQrCode != null && !resultQrCode.isEmpty()) {
            // NO_WRAP keeps the Base64 text on one line, so it fits cleanly inside the JSON
            // string. For example the three bytes of "abc" encode to "YWJj".
            String resultQrCodeBase64 = Base64.encodeToString(resultQrCode.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            Log.d("QRCODE", "base64: " + resultQrCodeBase64 );
            checkCardDataRequest.setCardData(resultQrCodeBase64);
        }
        else {
            checkRequest.setSerial_number(edTxtSerial.getText().toString());
        }

        //LOADING
        showWaitingDialog(true);

        OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        // The endpoint is the configured user web-service base string with "/v1/ticket/check"
        // appended. parse needs the joined text to be a valid http or https URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/ticket/check").newBuilder();

        String json;
        if (resultQrCode != null && !resultQrCode.isEmpty()) {
            json = gson.toJson(checkCardDataRequest);
        } else {
            json = gson.toJson(checkRequest);
        }
        String url = urlBuilder.build().toString();
        // The body uses the JSON media type constant shared with WebServiceBase, and the headers
        // below repeat it for Accept and Content-Type.
        RequestBody body = RequestBody.create(WebServiceBase.JSON, json);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        // enqueue returns at once and runs the request on OkHttp's worker threads, so both
        // callbacks must hand view work to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                TicketValidationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                        showAlert(getString(R.string.generic_error));

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status from 200 to 299 inclusive counts as success, so 204 passes and 300
                // does not.
                boolean httpSuccessStatus = (response.code() >= 200 && response.code() <= 299);

                //STOP WAITING
                TicketValidationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                // The body can only be read once, so it is kept as a string and parsed twice:
                // first for the error code, then for the full model.
                String responseString = response.body().string();

                Log.e("RESPONSE_VERIFY", "string: " + responseString + " with code: " + response.code());

                if (httpSuccessStatus) {

                    SerialValidationErrorResponseModel errorResponse = gson.fromJson(responseString, SerialValidationErrorResponseModel.class);
                    // Even a 2xx response carries its outcome in errorCode. Only the exact value
                    // "OK" leads to the ticket popup, and any other code leads to an alert.
                    if (errorResponse.getErrorCode().equals("OK")) {

                        SerialValidationResponseModel responseModel = gson.fromJson(responseString, SerialValidationResponseModel.class);

                        TicketValidationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every displayed field comes from the first entry of info. A null
                                // timestamp shows "---", and so does one that fails to parse,
                                // through formatIsoDateTimeForDisplay.
                                String validityStartDTString = responseModel.getInfo().get(0).getValidityStartDT();
                                String validityStartDT = "---";
                                if (validityStartDTString != null)
                                    validityStartDT = TicketValidationActivity.formatIsoDateTimeForDisplay(validityStartDTString);

                                String validityEndDTString = responseModel.getInfo().get(0).getValidityEndDT();
                                String validityEndDT = "---";
                                if (validityEndDTString != null)
                                    validityEndDT = TicketValidationActivity.formatIsoDateTimeForDisplay(validityEndDTString);

                                String firstValidationEventDTString = responseModel.getInfo().get(0).getFirstValidationEventDT();
                                String firstValidationEventDT = "---";
                                if (firstValidationEventDTString != null)
                                    firstValidationEventDT = TicketValidationActivity.formatIsoDateTimeForDisplay(firstValidationEventDTString);

                                String lastValidationEventDTString = responseModel.getInfo().get(0).getLastValidationEventDT();
                                String lastValidationEventDT = "---";
                                if (lastValidationEventDTString != null)
                                    lastValidationEventDT = TicketValidationActivity.formatIsoDateTimeForDisplay(lastValidationEventDTString);

                                String statusValue = responseModel.getInfo().get(0).getStatus();

                                // Known status codes are replaced by their localized labels. Any
                                // other value is shown exactly as the server sent it.
                                if (statusValue.equals("NOTYETVALID")) {
                                    statusValue = getString(R.string.ticket_validation_response_status_enum_notyetvalid);
                                }
                                else if (statusValue.equals("ACTIVE")) {
                                    statusValue = getString(R.string.ticket_validation_response_status_enum_active);
                                }
                                else if (statusValue.equals("VALID")) {
                                    statusValue = getString(R.string.ticket_validation_response_status_enum_valid);
                                }
                                else if (statusValue.equals("SUSPENDED")) {
                                    statusValue = getString(R.string.ticket_validation_response_status_enum_suspended);
                                }
                                else if (statusValue.equals("EXPIRED")) {
                                    statusValue = getString(R.string.ticket_validation_response_status_enum_expired);
                                }
                                else if (statusValue.equals("DELETED")) {
                                    statusValue = getString(R.string.ticket_validation_response_status_enum_deleted);
                                }

                                txtNameValue.setText(responseModel.getInfo().get(0).getFareDescription());
                                txtSerialValue.setText(responseModel.getInfo().get(0).getSerialNumber());
                                String saleDTString = responseModel.getInfo().get(0).getSaleDT();
                                txtPurchaseDateValue.setText(saleDTString != null ? TicketValidationActivity.formatIsoDateTimeForDisplay(saleDTString) : "---");
                                txtStatusValue.setText(statusValue);
                                txtStartDateValue.setText(validityStartDT);
                                txtEndDateValue.setText(validityEndDT);
                                // The residual trip value is turned into text with String.valueOf
                                // before display.
                                txtResidualValue.setText(String.valueOf(responseModel.getInfo().get(0).getResidualTrip()));
                                txtFirstValidationValue.setText(firstValidationEventDT);
                                txtLastValidationValue.setText(lastValidationEventDT);

                                // The popup is shown only after all fields are filled. It stays
                                // visible until the close icon hides it.
                                popupTicketValidation.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else {
                        String messageToShow = getString(R.string.generic_error);
                        // Only INVALID_ARGUMENT and GENERIC_ERROR get a specific message, with one
                        // wording for a scanned code and another for a typed serial. Every other
                        // code shows the generic error text.
                        if (errorResponse.getErrorCode().equals("INVALID_ARGUMENT") || errorResponse.getErrorCode().equals("GENERIC_ERROR")) {
                            if (resultQrCode != null && !resultQrCode.isEmpty())
                                messageToShow = "Biglietto non riconosciuto";
                            else
                                messageToShow = "Seriale non riconosciuto";
                        }
                        showAlert(messageToShow);
                    }
                }
                else {
                    showAlert(getString(R.string.generic_error));
                }
            }
        });
    }

    /** UTILS **/

    public static String formatIsoDateTimeForDisplay(String iso) {
        // The input must be ISO offset date-time text. The output is day/month/four-digit year
        // followed by 24-hour hour:minute, in the time of the parsed offset and not converted to
        // the device zone. Seconds are dropped.
        try {
            OffsetDateTime odt = OffsetDateTime.parse(iso);
            return odt.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.ITALY));
        } catch (DateTimeParseException e) {
            e.printStackTrace();
        }
        return "---";
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }

        // The service lookup is checked for null, so when no input method manager is returned
        // nothing is hidden and no exception is raised.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
