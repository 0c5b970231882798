/*
 * Shows the signed-in user's private area. It has a greeting built from the cached email, tiles
 * that open the tickets, purchase and history screens, a popup for editing name and last name, and
 * buttons to log out or delete the account. getUserData (GET), saveUserData (PUT) and
 * effectiveDeleteUser (DELETE) reach /v1/user through OkHttp, each sending the stored access token
 * as a bearer header. Their callbacks run off the main thread, so view changes are posted with
 * runOnUiThread, and one shared waiting overlay is shown when each call starts and hidden when it
 * answers or fails. A 401 from any of the three hands a request-type string to refreshToken, which
 * stores new tokens and calls the matching method again, or logs out and opens the login screen
 * when the refresh is refused.
 */
package it.dallania.seta.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.interfaces.IRealTimeLegendContentListener;
import it.dallania.seta.model.EditUserRequestModel;
import it.dallania.seta.model.GenericErrorModel;
import it.dallania.seta.model.RealTimeLegend;
import it.dallania.seta.model.RefreshTokenRequestModel;
import it.dallania.seta.model.TokenResponseModel;
import it.dallania.seta.model.UserResponseModel;
import it.dallania.seta.webservices.WebServiceBase;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PrivateAreaActivity extends SectionActivityBase {

    TextView tvHelloUser;
    ConstraintLayout boxMyTicket;
    ConstraintLayout boxBuyTicket;
    ConstraintLayout boxHistory;
    ConstraintLayout boxEditPersonalData;
    /**
     * Edit overlay: boxEditPersonalData shows it, while closePopupEdit and the save-confirmation
     * dialog hide it.
     */
    ConstraintLayout popupEditPersonalData;
    ImageButton btnLogout;
    ImageButton btnDeleteUser;
    ImageButton btnSaveUserInfo;

    EditText edName;
    EditText edLastName;
    EditText edEditEmail;



    /**
     * Shared busy overlay for every request on this screen, toggled only through
     * showWaitingDialog.
     */
    RelativeLayout waitingLayout;

    ImageView closePopupEdit;




    /**
     * The four hook overrides below return fixed values to the base class; canGoBack and
     * isCartVisible are true, the other two false.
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
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean isPrivateAreaVisible() {
        return false;
    }

    /**
     * Left empty: this screen adds nothing on that hook, and the cart counter is refreshed in
     * onResume instead.
     */
    @Override
    protected void onResumeVerified() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before setStrings and setListener run, because both dereference
        // these fields and would throw NullPointerException on unbound ones.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_private_area);

        tvHelloUser = findViewById(R.id.tvHelloUser);
        btnLogout = findViewById(R.id.btnLogout);
        btnDeleteUser = findViewById(R.id.btnDeleteUser);
        popupEditPersonalData = findViewById(R.id.popupEditPersonalData);
        boxMyTicket = findViewById(R.id.boxMyTickets);
        boxBuyTicket = findViewById(R.id.boxBuyTicket);
        boxHistory = findViewById(R.id.boxHistory);
        boxEditPersonalData = findViewById(R.id.boxPersonalData);
        waitingLayout = findViewById(R.id.wait);
        closePopupEdit = findViewById(R.id.closePopupEdit);
        edName = findViewById(R.id.edEditName);
        edLastName = findViewById(R.id.edEditLastName);
        edEditEmail = findViewById(R.id.edEditEmail);

        btnSaveUserInfo = findViewById(R.id.btnSaveUserInfo);



        setPageTitle();
        setStrings();
        setListener();


        // The legend result itself is not used here; the request only drives the overlay, and on
        // failure a reload snackbar with LENGTH_INDEFINITE stays until it is dismissed.
        showWaitingDialog(true);
        app().getWSManager().getRealTimeLegendContent(app().device(), new IRealTimeLegendContentListener() {
            @Override
            public void onResult(boolean success, Exception error, RealTimeLegend legend, Response response) {
                // The listener is called from the web-service manager, so the overlay is hidden
                // through runOnUiThread rather than directly.
                PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);

                    }
                });
                if (!success) {
                    showReloadSnackBarForResponse(response, false, Snackbar.LENGTH_INDEFINITE);
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        //Analytics
        app().getmFirebaseAnalytics().setCurrentScreen(this, getString(R.string.analytics_private_area_title), null);

        // The counter is hidden for 0 and shows the number otherwise, e.g. getCart() returning 3
        // sets the text "3". Doing this in onResume refreshes it each time the user comes back to
        // this screen.
        int cart = getCart();

        if(cart == 0){
            cartCounter.setVisibility(View.GONE);
        }else{
            cartCounter.setText(String.valueOf(cart));
            cartCounter.setVisibility(View.VISIBLE );
        }
    }


    protected void setPageTitle() {
        ViewHelper.text(pageTitle, getString(R.string.private_area_page_title));
    }


    @Override
    protected void setStrings() {
        // Reads the email that getUserData caches. With nothing stored, the empty default leaves
        // the greeting as just "Ciao, ". setStrings is only called from onCreate here, so a newer
        // cached email shows up only when the activity is created again.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE);
        String userEmail = prefs.getString(getString(R.string.USER_SHARED_EMAIL_USER), "");

        tvHelloUser.setText("Ciao, " + userEmail);
    }


    /**
     * Plain show/hide with no counting: a hide from one request's callback clears the overlay even
     * if another request is still running. It touches a view, so it must run on the main thread,
     * which is why network callers wrap it in runOnUiThread.
     */
    public void showWaitingDialog(boolean show){
        if(show){
            waitingLayout.setVisibility(View.VISIBLE);
        }
        else{
            waitingLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Needs a view with id snackBarCoordinatorLayout in the layout. Used for error messages of
     * getUserData and saveUserData, always from runnables already posted to the main thread.
     */
    private void showSnack(String message){
        Snackbar snackbar = Snackbar.make(findViewById( R.id.snackBarCoordinatorLayout), message, Snackbar.LENGTH_LONG);

        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background));
        /* SET TEXT COLOR */
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        /* SET TEXT TYPOGRAPHY*/
        Typeface typeface = ResourcesCompat.getFont(this, R.font.lato_regular);
        textView.setTypeface(typeface);

        snackbar.show();

    }



//////////////////////////// LISTENER ///////////////////////////


    public void setListener(){
        // Each listener dereferences a bound view, so this must run after the findViewById calls
        // in onCreate.
        btnLogout.setOnClickListener(view -> {
            logout();
        });

        btnDeleteUser.setOnClickListener(view -> {
            deleteUser();
        });

        boxEditPersonalData.setOnClickListener(view -> {
            popupEditPersonalData.setVisibility(View.VISIBLE);
            // The popup is shown before the fetch finishes, so its fields show their previous
            // contents until getUserData fills them.
            getUserData();
        });

        // Closing only hides the popup; whatever was typed stays in the fields until getUserData
        // overwrites them on the next open.
        closePopupEdit.setOnClickListener(view -> popupEditPersonalData.setVisibility(View.GONE));

        btnSaveUserInfo.setOnClickListener(view -> {
            saveUserData();
        });

        boxMyTicket.setOnClickListener(view -> {
            startActivity(new Intent(this, MyTicketsActivity.class));
        });

        boxBuyTicket.setOnClickListener(view -> {
            Intent intent = new Intent(this, BuyTicketsActivity.class);
            // Section id 0 is passed as the extra; refreshToken sends the same extra and value to
            // LoginActivity.
            intent.putExtra("extra_section_id", 0);
            startActivity(intent);
        });

        boxHistory.setOnClickListener(view -> {
            startActivity(new Intent(this, PurchasedActivity.class));
        });
    }


    ///////////////////// ALERT DIALOGS /////////////////////

    protected void logout() {
        // Only a confirmation: nothing is cleared until the positive button calls effectiveLogout,
        // and the neutral button just dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.private_area_logout_alert_warning));
        builder.setMessage(getString(R.string.private_area_logout_alert_message));

        builder.setPositiveButton(getString(R.string.private_area_logout_alert_continue), (di, i) -> {
            effectiveLogout();
        });

        builder.setNeutralButton(getString(R.string.private_area_logout_alert_close), (di, i) -> {
            di.dismiss();
        });

        builder.create().show();
    }

    protected void deleteUser() {
        // Two-step deletion: the network call in effectiveDeleteUser starts only from the positive
        // button of this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.private_area_delete_user_alert_warning));
        builder.setMessage(getString(R.string.private_area_delete_user_alert_message));

        builder.setPositiveButton(getString(R.string.private_area_delete_user_alert_continue), (di, i) -> {
            effectiveDeleteUser();
        });

        builder.setNeutralButton(getString(R.string.private_area_delete_user_alert_close), (di, i) -> {
            di.dismiss();
        });

        builder.create().show();
    }


    //////////////////////////  Call WS to delete user /////////////////

    public void effectiveDeleteUser(){

        // Posted with runOnUiThread because refreshToken calls this method from its network
        // callback when retrying after a 401. Called from the main thread, runOnUiThread runs the
        // runnable at once.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               showWaitingDialog(true);
            }
        });

        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so a
        // malformed endpoint resource would throw NullPointerException at newBuilder.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/user").newBuilder();

        String url = httpBuilder.build().toString();


        // DELETE carries no body; the bearer value is whatever getAccessToken returns at the
        // moment the request is built, which after a refresh is the newly stored token.
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .build();
        // enqueue returns immediately; both callbacks below run on an OkHttp worker thread, not
        // the main thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                        showAlert(getString(R.string.generic_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The overlay is hidden before the status is checked, so on a 401 it goes away
                // briefly and refreshToken shows it again for the refresh call.
                PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                // The body is read here, on the worker thread, because reading blocks and an
                // OkHttp body can be consumed only once; the resulting string is reused by the
                // runnables below.
                String string = response.body().string();
                Log.e("RESPONSE", "string: " + string + " - response code: " + response.code());

                // Status routing: 2xx is success, 401 refreshes and retries, 500 to 599 show the
                // generic alert, and anything else, e.g. 403 or 404, is parsed as a
                // GenericErrorModel.
                if (response.code() >= 200 && response.code() <= 299) {

                    Log.e("DELETE_USER", "Delete user ok");
                    PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AlertDialog.Builder builder = new AlertDialog.Builder(PrivateAreaActivity.this, R.style.AlertDialogTheme);
                            builder.setTitle(getString(R.string.private_area_delete_user_alert_delete_ok_title));
                            builder.setMessage(getString(R.string.private_area_delete_user_alert_delete_ok_message));

                            // The session is ended only when the user closes the success dialog,
                            // by running effectiveLogout from its single button.
                            builder.setPositiveButton(getString(R.string.chiudi), (di, i) -> {
                                effectiveLogout();
                            });

                            builder.create().show();
                        }
                    });

                } else if (response.code() == 401) { //non autorizzato -> refresh token
                    // The string must equal the "delete_user" value refreshToken compares; any
                    // other value would store the new tokens without retrying the deletion.
                    refreshToken("delete_user");

                }
                else if (response.code() >= 500 && response.code() < 600){
                    PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showAlert(getString(R.string.generic_error));

                        }
                    });
                } else {
                    PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A null or unparsable body shows the generic message.
                            try {
                                GenericErrorModel error = gson.fromJson(string, GenericErrorModel.class);

                                showAlert(error.getMessage());
                            } catch (Exception e) {
                                showAlert(getString(R.string.generic_error));
                            }

                        }
                    });

                }
            }
        });
    }



    //////////////////////////  Call WS to get user data /////////////////

    public void getUserData(){
        // Same reason as in effectiveDeleteUser: refreshToken may call this from a network thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });
        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/user").newBuilder();

        String url = httpBuilder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                        showAlert(getString(R.string.generic_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                String string = response.body().string();
                Log.e("RESPONSE", "string: " + string + " - response code: " + response.code());

                if (response.code() >= 200 && response.code() <= 299){
                    Log.e("GET_USER",  "Get User ok");
                    UserResponseModel urm = gson.fromJson(string, UserResponseModel.class);



                    // Caches email, name, last name, id and cart from the response in the same
                    // preferences setStrings reads; apply updates the in-memory values at once and
                    // writes to disk in the background.
                    SharedPreferences.Editor prefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE).edit();

                    prefs.putString(getString(R.string.USER_SHARED_EMAIL_USER), urm.getData().getEmail());
                    prefs.putString(getString(R.string.USER_SHARED_NAME_USER), urm.getData().getNome());
                    prefs.putString(getString(R.string.USER_SHARED_LAST_NAME_USER), urm.getData().getCognome());
                    prefs.putInt(getString(R.string.USER_SHARED_ID_USER), urm.getData().getId());
                    prefs.putInt(getString(R.string.USER_SHARED_CART_USER), urm.getData().getCarrello());

                    prefs.apply();


                    // urm is effectively final, so the runnable can capture it and fill the form
                    // on the main thread.
                    PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            edEditEmail.setText(urm.getData().getEmail());
                            edName.setText(urm.getData().getNome());
                            edLastName.setText(urm.getData().getCognome());
                        }
                    });


                } else if (response.code() == 401){
                    // A 401 here goes through refreshToken, which calls getUserData again after a
                    // successful refresh and so repeats both the cache write and the form fill.
                    refreshToken("get_user_data");
                }
                else {
                    // Unlike delete and save, there is no separate 5xx branch here, so every
                    // non-2xx status other than 401 ends in a snackbar rather than an alert
                    // dialog.
                    PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A null or unparsable body shows the generic message.
                            try {
                                GenericErrorModel error = gson.fromJson(string, GenericErrorModel.class);

                                showSnack(error.getMessage());
                            } catch (Exception e) {
                                showSnack(getString(R.string.generic_error));
                            }

                        }
                    });
                }

            }
        });
    }


    //////////////////////////  Call WS to refresh token /////////////////

    public void refreshToken(String requestType){
        // In the shown code this is called only from the network callbacks of the three user
        // requests, so the overlay is posted to the main thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });

        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        RefreshTokenRequestModel requestData = new RefreshTokenRequestModel();
        SharedPreferences prefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE);

        // Fields of an OAuth 2 refresh-token grant; the refresh token comes from getRefreshToken
        // and is serialized into the JSON body below.
        requestData.setGrant_type("refresh_token");
        requestData.setRefresh_token(getRefreshToken());
        requestData.setClient_id("1");
        requestData.setClient_secret("YOUR_CLIENT_SECRET");
        requestData.setScope("*");

        HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/oauth/token").newBuilder();

        String json = gson.toJson(requestData);

        String url = httpBuilder.build().toString();

        RequestBody body = RequestBody.create(WebServiceBase.JSON, json);

        // No Authorization header is sent, since the expired access token is what is being
        // replaced; the body alone carries the refresh credentials.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);

                        showAlert(getString(R.string.generic_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                String string = response.body().string();
                // Only the status code is logged for this response, not the body.
                Log.e("RESPONSE", "response code: " + response.code());

                if (response.code() >= 200 && response.code() <= 299) {

                    // Both new tokens are stored before the retry below, because the retried
                    // method builds its bearer header from getAccessToken when it runs.
                    TokenResponseModel tokenResponse = gson.fromJson(string, TokenResponseModel.class);

                    SharedPreferences.Editor prefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE).edit();

                    prefs.putString(getString(R.string.USER_SHARED_TOKEN_USER), tokenResponse.getAccess_token());
                    prefs.putString(getString(R.string.USER_SHARED_REFRESH_TOKEN_USER), tokenResponse.getRefresh_token());
                    prefs.apply();

                    // retry the request that failed with 401
                    if(Objects.equals(requestType, "save_user_data")){
                        saveUserData();
                    } else if (Objects.equals(requestType, "get_user_data")) {
                        getUserData();
                    }
                    else if (Objects.equals(requestType, "delete_user")){
                        effectiveDeleteUser();
                    }


                    PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }
                else{
                    // Any non-2xx answer to the refresh, e.g. 400 or 401, ends the session: local
                    // logout, then the login screen, and finish removes this activity from the
                    // back stack.
                    effectiveLogout();
                    Intent intent = new Intent(PrivateAreaActivity.this, LoginActivity.class);
                    intent.putExtra("extra_section_id", 0);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    //////////////////////////  Call WS to save user data /////////////////

    public void saveUserData(){

        // Only nome and cognome go into the request; the email field is shown in the popup but not
        // sent. When refreshToken retries this method, the current field text is read again.
        EditUserRequestModel requestData = new EditUserRequestModel();
        requestData.setNome(edName.getText().toString());
        requestData.setCognome(edLastName.getText().toString());

        // Posted to the main thread for the same reason as the other requests: a 401 retry reaches
        // this method from a network callback.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });

        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();



        // Same /v1/user resource as the GET and DELETE calls; PUT carries the JSON-serialized
        // EditUserRequestModel.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/user").newBuilder();

        String json = gson.toJson(requestData);

        String url = httpBuilder.build().toString();

        RequestBody body = RequestBody.create(WebServiceBase.JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                        showAlert(getString(R.string.generic_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                String string = response.body().string();
                Log.e("RESPONSE", "string: " + string);

                if (response.code() >= 200 && response.code() <= 299) {

                    Log.e("EDIT_USER_DATA", "Save user data ok");

                    // The cache is written from the fields as they read at response time, not from
                    // requestData, so text changed while the request was pending is what gets
                    // stored.
                    SharedPreferences.Editor prefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE).edit();

                    prefs.putString(getString(R.string.USER_SHARED_NAME_USER), edName.getText().toString());
                    prefs.putString(getString(R.string.USER_SHARED_LAST_NAME_USER), edLastName.getText().toString());
                    prefs.apply();

                    PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PrivateAreaActivity.this, R.style.AlertDialogTheme);
                            builder.setTitle("");
                            builder.setMessage(getString(R.string.private_area_save_user_data_ok));

                            // Closing the confirmation also hides the edit popup; the greeting is
                            // untouched because it shows the email, which this request does not
                            // change.
                            builder.setPositiveButton(getString(R.string.chiudi), (di, i) -> {
                                popupEditPersonalData.setVisibility(View.GONE);
                            });

                            builder.create().show();
                        }
                    });

                } else if (response.code() == 401) { //non autorizzato -> refresh token
                    // "save_user_data" is the exact string refreshToken matches to call
                    // saveUserData again after a successful refresh.
                    refreshToken("save_user_data");

                }
                else if (response.code() >= 500 && response.code() < 600){
                    // Server errors get the generic alert plus a code log, while other statuses,
                    // e.g. 422, fall to the next branch and show the server's message in a
                    // snackbar when the body parses.
                    PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showAlert(getString(R.string.generic_error));

                        }
                    });

                    Log.d("ERROR_CODE", "code: " + response.code());
                }

                else{
                    PrivateAreaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A null or unparsable body shows the generic message.
                            try {
                                GenericErrorModel error = gson.fromJson(string, GenericErrorModel.class);

                                showSnack(error.getMessage());
                            } catch (Exception e) {
                                showSnack(getString(R.string.generic_error));
                            }

                        }
                    });

                    Log.d("ERROR_CODE", "code: " + response.code());
                }
            }
        });
    }

}
