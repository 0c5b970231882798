/*
 * Signs the user in and then loads their profile. Password sign-in and identity provider sign-in
 * both go through postForToken, which stores the access and refresh tokens from a 2xx reply and
 * calls getUserData. getUserData reads /v1/user, stores the profile and cart count in the user
 * preferences and opens the private area. The identity provider runs in a WebView until it reaches
 * the callback page. The payload from that page is kept, and if the backend answers 404 a signup
 * popup collects two consents and spidSignup resends the same payload. forgotPassword is a
 * separate call that only shows a confirmation.
 */
package it.dallania.seta.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.ForgotPasswordRequestModel;
import it.dallania.seta.model.GenericErrorModel;
import it.dallania.seta.model.RefreshTokenRequestModel;
import it.dallania.seta.model.SpidLoginModel;
import it.dallania.seta.model.SpidSignupModel;
import it.dallania.seta.model.TokenResponseModel;
import it.dallania.seta.model.UserResponseModel;
import it.dallania.seta.webservices.WebServiceBase;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sign in with e-mail and password or with the identity provider (SPID). Once the tokens are
 * stored, the user data is read from /v1/user and the private area is opened.
 */
public class LoginActivity extends SectionActivityBase {

    EditText edLoginEmail;
    EditText edLoginPassword;
    ImageButton btnLogin;
    TextView txtForgotPassword;
    ImageButton btnSpidLogin;

    WebView spidWebView;

    ConstraintLayout popupSpidSignup;
    ImageView closePopupSpidSignup;
    ImageView imgPrivacyPolicy;
    ImageView imgDataProcessing;
    ImageButton btnSpidSignup;

    RelativeLayout waitingLayout;

    /**
     * Consent flags toggled by the two checkbox images and reset each time the signup popup opens.
     */
    private boolean isPrivacyPolicySelected = false;
    private boolean isDataProcessingSelected = false;

    /**
     * Payload of the last identity provider sign-in, kept for the signup.
     */
    private String spidPayload;

    @Override
    protected boolean canGoBack() {
        // Back first closes the identity provider page
        if (spidWebView.getVisibility() == View.VISIBLE) {
            spidWebView.stopLoading();
            spidWebView.setVisibility(View.GONE);
            // Returning false keeps this screen open, so the next back press leaves normally.
            return false;
        }
        return true;
    }

    @Override
    protected boolean isBackVisible() {
        return false;
    }

    @Override
    protected boolean isPrivateAreaVisible() {
        return false;
    }

    @Override
    protected void onResumeVerified() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        edLoginEmail = findViewById(R.id.edLoginEmail);
        edLoginPassword = findViewById(R.id.edLoginPassword);
        btnLogin = findViewById(R.id.btnLogin);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        btnSpidLogin = findViewById(R.id.btnSpidLogin);
        spidWebView = findViewById(R.id.spidWebView);
        popupSpidSignup = findViewById(R.id.popupSpidSignup);
        closePopupSpidSignup = findViewById(R.id.closePopupSpidSignup);
        imgPrivacyPolicy = findViewById(R.id.imgPrivacyPolicy);
        imgDataProcessing = findViewById(R.id.imgDataProcessing);
        btnSpidSignup = findViewById(R.id.btnSpidSignup);
        waitingLayout = findViewById(R.id.wait);

        setPageTitle();
        // The WebView client is installed here, before the sign-in button can load the provider
        // page, so the callback URL is always intercepted.
        initWebView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
    }

    protected void setPageTitle() {
        ViewHelper.text(pageTitle, getString(R.string.login_page_title_not_logged));
    }

    public void showWaitingDialog(boolean show) {
        if (show) {
            waitingLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    private String userEndpoint() {
        return getString(R.string.ws_app_seta_user_endpoint);
    }

    private void initWebView() {
        // JavaScript is enabled for the provider's pages.
        spidWebView.getSettings().setJavaScriptEnabled(true);
        spidWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The identity provider ends on the callback page, whose "payload" parameter
                // signs the user in
                if (url.startsWith(userEndpoint() + "/spid/callback")) {
                    spidWebView.stopLoading();
                    spidWebView.setVisibility(View.GONE);
                    // getQueryParameter decodes the value and returns null when the parameter is
                    // absent; spidLogin receives it unchanged.
                    spidLogin(Uri.parse(url).getQueryParameter("payload"));
                    return true;
                }
                // Any other URL keeps loading inside the WebView.
                return false;
            }
        });
    }

//////////////////////////// LISTENER ///////////////////////////

    public void setListener() {
        btnLogin.setOnClickListener(view -> login());

        txtForgotPassword.setOnClickListener(view -> forgotPassword());

        btnSpidLogin.setOnClickListener(view -> {
            spidWebView.setVisibility(View.VISIBLE);
            // Shows the WebView and starts at the provider login page. Back hides it again through
            // canGoBack.
            spidWebView.loadUrl(userEndpoint() + "/spid/login");
        });

        // Closing the popup abandons the signup; spidPayload stays until the next provider sign-in
        // replaces it.
        closePopupSpidSignup.setOnClickListener(view -> popupSpidSignup.setVisibility(View.GONE));

        imgPrivacyPolicy.setOnClickListener(view -> {
            isPrivacyPolicySelected = !isPrivacyPolicySelected;
            // The checked or unchecked image mirrors the flag after each tap.
            imgPrivacyPolicy.setImageResource(isPrivacyPolicySelected ? R.drawable.box_checked : R.drawable.box_check_bianco);
        });

        imgDataProcessing.setOnClickListener(view -> {
            isDataProcessingSelected = !isDataProcessingSelected;
            imgDataProcessing.setImageResource(isDataProcessingSelected ? R.drawable.box_checked : R.drawable.box_check_bianco);
        });

        btnSpidSignup.setOnClickListener(view -> {
            // The popup is hidden before the request, and both flags are sent as they stand,
            // checked or not.
            popupSpidSignup.setVisibility(View.GONE);
            spidSignup();
        });
    }

    private void openSignupPopup() {
        // Each opening starts with both consents cleared, so earlier choices are not carried into
        // a new signup.
        isPrivacyPolicySelected = false;
        isDataProcessingSelected = false;
        imgPrivacyPolicy.setImageResource(R.drawable.box_check_bianco);
        imgDataProcessing.setImageResource(R.drawable.box_check_bianco);
        popupSpidSignup.setVisibility(View.VISIBLE);
    }

    //////////////////////////  Call WS to log in with e-mail and password /////////////////

    public void login() {
        String email = edLoginEmail.getText().toString().trim();
        // The e-mail is trimmed and the password is kept exactly. Either one empty stops before
        // any request.
        String password = edLoginPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            showAlert(getString(R.string.campi_mancanti));
            return;
        }

        // Password grant sent with the same client fields that CartActivity uses for its
        // refresh-token grant.
        RefreshTokenRequestModel requestData = new RefreshTokenRequestModel();
        requestData.setGrant_type("password");
        requestData.setUsername(email);
        requestData.setPassword(password);
        requestData.setClient_id("1");
        requestData.setClient_secret("YOUR_CLIENT_SECRET");
        requestData.setScope("*");

        postForToken("/oauth/token", new Gson().toJson(requestData), false);
    }

    //////////////////////////  Call WS to log in with the identity provider /////////////////

    public void spidLogin(String payload) {
        // Stored before sending, because a 404 reply leads to spidSignup, which needs the same
        // payload.
        spidPayload = payload;

        SpidLoginModel requestData = new SpidLoginModel();
        requestData.setPayload(payload);

        // Only this call asks for the signup popup on 404. A 404 anywhere else shows the server's
        // message.
        postForToken("/v1/spid/login", new Gson().toJson(requestData), true);
    }

    public void spidSignup() {
        SpidSignupModel requestData = new SpidSignupModel();
        requestData.setPayload(spidPayload);
        requestData.setPrivacy_policy(isPrivacyPolicySelected);
        requestData.setData_processing(isDataProcessingSelected);

        // signupOn404 is false, so a 404 from signup is handled like any other error.
        postForToken("/v1/spid/signup", new Gson().toJson(requestData), false);
    }

    /**
     * POSTs json to the user endpoint + path and stores the tokens of a 2xx reply. With
     * signupOn404 a 404 (user not registered yet) opens the signup popup.
     */
    private void postForToken(String path, String json, boolean signupOn404) {
        runOnUiThread(() -> showWaitingDialog(true));

        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        String url = HttpUrl.parse(userEndpoint() + path).newBuilder().build().toString();

        RequestBody body = RequestBody.create(WebServiceBase.JSON, json);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    showWaitingDialog(false);
                    showAlert(getString(R.string.generic_error));
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The overlay is hidden before the code is checked. On success, getUserData shows
                // it again for its own request.
                runOnUiThread(() -> showWaitingDialog(false));

                String string = response.body().string();
                Log.e("RESPONSE", "response code: " + response.code());

                if (response.code() >= 200 && response.code() <= 299) {
                    TokenResponseModel tokenResponse = gson.fromJson(string, TokenResponseModel.class);

                    SharedPreferences.Editor prefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE).edit();
                    prefs.putString(getString(R.string.USER_SHARED_TOKEN_USER), tokenResponse.getAccess_token());
                    prefs.putString(getString(R.string.USER_SHARED_REFRESH_TOKEN_USER), tokenResponse.getRefresh_token());
                    prefs.apply();

                    // The tokens are stored before getUserData, which sends an access token in its
                    // Authorization header.
                    getUserData();
                } else if (signupOn404 && response.code() == 404) {
                    // Posted to the UI thread because opening the popup changes views.
                    runOnUiThread(() -> openSignupPopup());
                } else if (response.code() >= 500 && response.code() < 600) {
                    showAlert(getString(R.string.generic_error));
                } else {
                    GenericErrorModel error = gson.fromJson(string, GenericErrorModel.class);
                    showAlert(error.getMessage());
                }
            }
        });
    }

    //////////////////////////  Call WS to reset the password /////////////////

    public void forgotPassword() {
        String email = edLoginEmail.getText().toString().trim();
        // Only the e-mail field is needed. An empty value stops before any request.
        if (email.isEmpty()) {
            showAlert(getString(R.string.campi_mancanti));
            return;
        }

        ForgotPasswordRequestModel requestData = new ForgotPasswordRequestModel();
        requestData.setEmail(email);

        runOnUiThread(() -> showWaitingDialog(true));

        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        String url = HttpUrl.parse(userEndpoint() + "/v1/password/forgot").newBuilder().build().toString();

        RequestBody body = RequestBody.create(WebServiceBase.JSON, gson.toJson(requestData));

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    showWaitingDialog(false);
                    showAlert(getString(R.string.generic_error));
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(() -> showWaitingDialog(false));

                String string = response.body().string();
                Log.e("RESPONSE", "string: " + string + " - response code: " + response.code());

                // Success shows a dialog with only a close button, and the screen stays on login.
                if (response.code() >= 200 && response.code() <= 299) {
                    runOnUiThread(() -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.AlertDialogTheme);
                        builder.setTitle("");
                        builder.setMessage(getString(R.string.login_forgot_password_ok));
                        builder.setPositiveButton(getString(R.string.chiudi), (di, i) -> di.dismiss());
                        builder.create().show();
                    });
                } else if (response.code() >= 500 && response.code() < 600) {
                    showAlert(getString(R.string.generic_error));
                } else {
                    GenericErrorModel error = gson.fromJson(string, GenericErrorModel.class);
                    showAlert(error.getMessage());
                }
            }
        });
    }

    //////////////////////////  Call WS to get user data /////////////////

    public void getUserData() {
        runOnUiThread(() -> showWaitingDialog(true));

        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        // GET with the bearer token. This call has no 401 branch, so a 401 shows the server's
        // message.
        String url = HttpUrl.parse(userEndpoint() + "/v1/user").newBuilder().build().toString();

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
                runOnUiThread(() -> {
                    showWaitingDialog(false);
                    showAlert(getString(R.string.generic_error));
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(() -> showWaitingDialog(false));

                String string = response.body().string();
                Log.e("RESPONSE", "string: " + string + " - response code: " + response.code());

                if (response.code() >= 200 && response.code() <= 299) {
                    UserResponseModel urm = gson.fromJson(string, UserResponseModel.class);

                    // The profile fields and cart count go into the same user preferences as the
                    // tokens. CartActivity later overwrites USER_SHARED_CART_USER with the count
                    // it reads.
                    SharedPreferences.Editor prefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE).edit();
                    prefs.putString(getString(R.string.USER_SHARED_EMAIL_USER), urm.getData().getEmail());
                    prefs.putString(getString(R.string.USER_SHARED_NAME_USER), urm.getData().getNome());
                    prefs.putString(getString(R.string.USER_SHARED_LAST_NAME_USER), urm.getData().getCognome());
                    prefs.putInt(getString(R.string.USER_SHARED_ID_USER), urm.getData().getId());
                    prefs.putInt(getString(R.string.USER_SHARED_CART_USER), urm.getData().getCarrello());
                    prefs.apply();

                    // Opens the private area and finishes login, so back does not return here.
                    runOnUiThread(() -> {
                        Intent intent = new Intent(LoginActivity.this, PrivateAreaActivity.class);
                        intent.putExtra("extra_section_id", 0);
                        startActivity(intent);
                        finish();
                    });
                } else if (response.code() >= 500 && response.code() < 600) {
                    showAlert(getString(R.string.generic_error));
                } else {
                    GenericErrorModel error = gson.fromJson(string, GenericErrorModel.class);
                    showAlert(error.getMessage());
                }
            }
        });
    }
}
