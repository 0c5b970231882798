/*
 * Shows the detail of one purchase: the buyer's name, email, payment state, payment date, amount
 * and the purchased ticket rows. onCreate reads the purchase id from the launching intent in
 * setStrings, then setListeners starts an authenticated GET for that id. On a 2xx answer the text
 * fields and the row adapter are filled on the UI thread. On a 401 answer, refreshToken posts the
 * stored refresh token, saves the new token pair in shared preferences and repeats the GET. If the
 * refresh is refused, effectiveLogout is called.
 */
package it.dallania.seta.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.adapters.PurchasedTicketRowAdapter;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.GenericErrorModel;
import it.dallania.seta.model.PurchaseDetailResponseModel;
import it.dallania.seta.model.RefreshTokenRequestModel;
import it.dallania.seta.model.TokenResponseModel;
import it.dallania.seta.webservices.WebServiceBase;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PurchasedDetailActivity extends SectionActivityBase {


    String TAG;

    @V(R.id.recyclerPurchased)
    RecyclerView recyclerPurchased;
    RelativeLayout waitingLayout;
    View tab3bg;
    /**
     * Rows of the last successful answer; a new list replaces it on each response, so a repeated
     * fetch never appends duplicates.
     */
    ArrayList<PurchaseDetailResponseModel.Riga> purchasedList;
    PurchasedTicketRowAdapter purchasedAdapter;
    TextView txtDateValue, txtEmailValue , txtNameValue , txtPriceValue, txtStateValue;
    /**
     * Stays -1 until setStrings reads the "purchase_id" extra; if the extra is absent the request
     * is sent for id -1.
     */
    int purchaseId = -1;

    /**
     * The order matters: findViews must run before showWaitingDialog, which uses waitingLayout.
     * initAdapters and setStrings must run before setListeners, because that starts the fetch,
     * which needs the adapter and purchaseId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = getClass().getSimpleName();
        setContentView(R.layout.activity_purchased_detail);
        findViews();

        showWaitingDialog(true);
        setPageTitle();
        initAdapters();
        setStrings();
        setListeners();


    }

    private void findViews(){

        waitingLayout   = findViewById(R.id.wait);
        txtNameValue    = findViewById(R.id.txtNameValue);
        txtEmailValue   = findViewById(R.id.txtEmailValue);
        txtStateValue   = findViewById(R.id.txtPaymentStatusValue);
        txtDateValue    = findViewById(R.id.txtPaymentDateValue);
        txtPriceValue   = findViewById(R.id.txtPriceValue);

    }

    protected void setPageTitle(){
        ViewHelper.text(pageTitle,getString(R.string.purchased_detail_page_title));
    }

    /**
     * Touches a view, so callers off the main thread post it through runOnUiThread, as the network
     * callbacks below do.
     */
    public void showWaitingDialog(boolean show){
        if(show){
            waitingLayout.setVisibility(View.VISIBLE);
        }else{
            waitingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The analytics screen name is the page title in upper case, so it depends on setPageTitle
        // having run in onCreate.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);

        // A cart count of 0 hides the badge; any other value is shown as text, for example 3 shows
        // "3".
        int cart = getCart();
        if (cart == 0) {
            cartCounter.setVisibility(View.GONE);
        } else {
            cartCounter.setText(String.valueOf(cart));
            cartCounter.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Reads the section id and the purchase id before the base class applies its own strings.
     */
    @Override
    protected void setStrings() {

        Integer sectionId = (Integer) getExtra("extra_section_id");
        if (sectionId != null) {
            setCurrentSectionId(sectionId);
        }

        Intent intent = getIntent();
        if (intent != null) {

            purchaseId = intent.getIntExtra("purchase_id", -1);

        }
        super.setStrings();
    }

    /**
     * Only starts the detail request; the screen registers no click listeners.
     */
    void setListeners() {

        getPurchaseDetail();

    }

    private void initAdapters() {
        // The adapter is created only once and reused if it already exists.
        if (purchasedAdapter == null) {
            purchasedAdapter = new PurchasedTicketRowAdapter(R.layout.purchased_row_item);
        }
        recyclerPurchased.setAdapter(purchasedAdapter);
    }

    /**
     * Shows the waiting overlay, builds the GET for the current purchaseId and enqueues it. The
     * answer is routed by status code: 2xx fills the screen, 401 refreshes the token and retries,
     * 5xx shows a generic alert, and any other code shows the message parsed from the error body.
     */
    public void getPurchaseDetail(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });

        OkHttpClient client = new OkHttpClient();
                final Gson gson = new Gson();

        // Plain concatenation; for purchaseId 42 the URL is the endpoint string followed by
        // "/v1/purchases/42".
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/purchases/" + purchaseId).newBuilder();

        String urlString = urlBuilder.build().toString();

        // getAccessToken is called when each request is built, so a retry made after refreshToken
        // sends whatever token it returns at that moment.
        Request request = new Request.Builder()
                .url(urlString)
                .get()
                .addHeader("Accept" , "application/json")
                .addHeader("Content-Type" , "application/json")
                .addHeader("Authorization" , "Bearer "+getAccessToken())
                .build();

        // enqueue returns at once; OkHttp runs the callbacks on a background thread, so every view
        // update inside them goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);

                        showAlert(getString(R.string.generic_error));

                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The overlay is hidden for any HTTP answer before the status code is checked.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                // The body can be read only once, so it is kept in a final string that the UI
                // runnables below share.
                final String responseData = response.body().string();
                Log.e("RESPONSE_PURCHASED","string: " + responseData+ " - response code: " +response.code());
                if (response.code() >= 200 && response.code() <= 299) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PurchaseDetailResponseModel purchaseModelResponse = gson.fromJson(responseData, PurchaseDetailResponseModel.class);

                            txtNameValue.setText(purchaseModelResponse.getData().getNome()+" "+purchaseModelResponse.getData().getCognome());
                            txtEmailValue.setText(purchaseModelResponse.getData().getEmail());
                            txtStateValue.setText(purchaseModelResponse.getData().getStato());
                            txtDateValue.setText(purchaseModelResponse.getData().getDataOraPagamento());
                            // The amount text has its dot replaced by a comma and a euro sign
                            // added, for example "12.50" becomes "12,50 €".
                            txtPriceValue.setText(purchaseModelResponse.getData().getImporto().replace(".",",")+" €");

                            if(purchasedList != null){
                                purchasedList.clear();
                                purchasedList = null;
                            }

                            purchasedList = new ArrayList<>();


                            purchasedList.addAll(purchaseModelResponse.getData().getRighe());

                            // The adapter is cleared before the new rows are added, so the list
                            // shows only this purchase's rows.
                            purchasedAdapter.clear();
                            purchasedAdapter.addAll(purchasedList);
                            purchasedAdapter.notifyDataSetChanged();

                        }
                    });

                } else {

                    // On 401 the current request is dropped and refreshToken calls
                    // getPurchaseDetail again once new tokens are stored.
                    if (response.code() == 401) {

                        //refresh access token
                        refreshToken();

                    }else if (response.code() >= 500 && response.code() < 600) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(getString(R.string.generic_error));
                            }
                        });
                    }else{
                        // Any non-2xx code other than 401 and 5xx, for example 404, is expected to
                        // carry an error JSON whose message is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                GenericErrorModel genericError = gson.fromJson(responseData,GenericErrorModel.class);

                                showAlert(genericError.getMessage());
                            }
                        });
                    }

                }
            }
        });

    }

    /**
     * Sends an OAuth-style refresh_token grant as a JSON POST to "/oauth/token". On a 2xx answer
     * it saves both returned tokens and reruns getPurchaseDetail. Any other status ends the
     * session.
     */
    public void refreshToken(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });

        OkHttpClient client = new OkHttpClient();

        final Gson gson = new Gson();

        final RefreshTokenRequestModel tokenRequestModel = new RefreshTokenRequestModel();

        SharedPreferences sp = getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE);

        tokenRequestModel.setGrant_type("refresh_token");

        // The refresh token is read from the stored session when the request is built.
        tokenRequestModel.setRefresh_token(getRefreshToken());

        tokenRequestModel.setClient_id("1");
        tokenRequestModel.setClient_secret("YOUR_CLIENT_SECRET");
        tokenRequestModel.setScope("*");

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/oauth/token").newBuilder();

        String json = gson.toJson(tokenRequestModel);

        String urlString = urlBuilder.build().toString();

        // The grant is sent as a JSON body with the media type defined in WebServiceBase.
        RequestBody body = RequestBody.create(WebServiceBase.JSON, json);

        Request request = new Request.Builder()
                .url(urlString)
                .post(body)
                .addHeader("Accept" , "application/json")
                .addHeader("Content-Type" , "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);

                        showAlert(getString(R.string.generic_error));

                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                final String responseData = response.body().string();

                Log.e("RESPONSE","response code: " + response.code());
                // Only 2xx is accepted; any other status from the token endpoint logs the user out
                // instead of retrying.
                if (response.code() >= 200 && response.code() <= 299) {
                    Log.e("REFRESH_TOKEN","Refresh token ok");

                    TokenResponseModel tokenResponse =  gson.fromJson(responseData, TokenResponseModel.class);

                    SharedPreferences sp = getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();

                    // Both tokens are replaced together; apply updates the in-memory preferences
                    // at once and writes them to disk in the background.
                    editor.putString(getString(R.string.USER_SHARED_TOKEN_USER), tokenResponse.getAccess_token());
                    editor.putString(getString(R.string.USER_SHARED_REFRESH_TOKEN_USER), tokenResponse.getRefresh_token());
                    editor.apply();


                    // Called from the OkHttp thread; this is allowed because getPurchaseDetail
                    // posts its own view work to the UI thread.
                    getPurchaseDetail();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                        }
                    });


                } else {

                    //logout
                    effectiveLogout();
                }
            }
        });

    }


    /**
     * Settings read by SectionActivityBase for this screen: back navigation allowed, cart shown,
     * menu and private area hidden.
     */
    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isCartVisible() {
        return true;
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    @Override
    protected boolean isPrivateAreaVisible() {
        return false;
    }

    @Override
    protected void onResumeVerified() {
    }


}
