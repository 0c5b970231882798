/*
 * Shows the active purchased ticket rows for the account whose bearer token is sent, fetched page
 * by page from the user web service, and opens a popup with one ticket's details and QR image.
 * onCreate binds the views and wires the adapter and listeners, then getPurchased loads page 1.
 * The load-more button calls loadMore to append the next page, and tapping a row calls
 * getTicketDetail to fill the popup. The three methods share currentPage, lastPage, isLoading,
 * purchasedList and the adapter, and they post their view and list updates to the UI thread. A 401
 * from any of them goes to refreshToken, which saves the new tokens and then reruns the request it
 * was handed as a Runnable.
 */
package it.dallania.seta.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.adapters.MyTicketsAdapter;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.GenericErrorModel;
import it.dallania.seta.model.MyTicketDetailResponseModel;
import it.dallania.seta.model.MyTicketsResponseModel;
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

/**
 * Screen built on SectionActivityBase. The inherited members it relies on include the page title
 * view, the cart counter, showAlert, getExtra, getAccessToken and getRefreshToken.
 */
public class MyTicketsActivity extends SectionActivityBase {

    String TAG;

    /**
     * One-based page number sent in the page query parameter. getPurchased resets it to 1, and
     * loadMore moves it forward before sending and back on failure.
     */
    Integer currentPage = 1;
    Integer lastPage;
    /**
     * The chained assignment starts both lastPage and itemsPerPage at 100 until a response's meta
     * replaces them. lastPage is compared with currentPage to decide whether the load-more button
     * stays visible.
     */
    Integer itemsPerPage = lastPage = 100;
    RelativeLayout waitingLayout;
    ImageButton btnLoadMore;

    ConstraintLayout popupMyTicketDetail;
    ImageView closePopupMyTicketDetail;
    TextView txtNameValue;
    TextView txtTypeValue;
    TextView txtRefValue;
    TextView txtPurchaseDateValue;
    TextView txtSeriesValue;
    TextView txtZonesValue;
    TextView txtValidityValue;
    TextView txtExpirationValue;
    ImageView imgQrcode;

    /**
     * Rows in the order the adapter shows them. purchasedItemClicked indexes this list with the
     * clicked view's tag, so every append here is matched by the same append to the adapter.
     */
    ArrayList<MyTicketsResponseModel.TicketData> purchasedList;
    MyTicketsAdapter purchasedAdapter;
    /**
     * True while a list request is in flight; loadMore returns early when it is set, so two taps
     * cannot fetch the same next page twice. It is cleared on every list outcome except a 401 from
     * getPurchased, and getTicketDetail also clears it.
     */
    private boolean isLoading = false;

    /**
     * Unlike the other views, this one is not looked up in findViews. initAdapters sets its
     * adapter, so it must be bound by then.
     */
    @V(R.id.recyclerPurchased)
    RecyclerView recyclerPurchased;

    private int selectedId = 0;

    //  #############################################
    //  #################### DEFAULT ################
    //  #############################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();

        setContentView(R.layout.activity_my_tickets);

        // findViews has to run first, because showWaitingDialog, setListeners and the response
        // handlers all dereference the fields it fills.
        findViews();

        //  ############### waiting screen ##############
        showWaitingDialog(true);
        //  #############################################

        setPageTitle();
        // The adapter must exist before getPurchased runs, because the response handler calls
        // clear and addAll on it.
        initAdapters();
        setStrings();
        setListeners();

        // Starts the first page request. The waiting layout shown above is hidden again when the
        // response or the failure comes back.
        getPurchased();
    }

    /**
     * Hooks answered for SectionActivityBase: this screen says yes to back and cart and no to menu
     * and private area.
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


    //  ################# find views ################
    private void findViews() {
        waitingLayout = (RelativeLayout) findViewById(R.id.wait);
        btnLoadMore = findViewById(R.id.btnLoadMore);

        popupMyTicketDetail = findViewById(R.id.popupMyTicketDetail);
        closePopupMyTicketDetail = findViewById(R.id.closePopupMyTicketDetail);
        txtNameValue = findViewById(R.id.txtNameValue);
        txtTypeValue = findViewById(R.id.txtTypeValue);
        txtRefValue = findViewById(R.id.txtRefValue);
        txtPurchaseDateValue = findViewById(R.id.txtPurchaseDateValue);
        txtSeriesValue = findViewById(R.id.txtSeriesValue);
        txtZonesValue = findViewById(R.id.txtZonesValue);
        txtValidityValue = findViewById(R.id.txtValidityValue);
        txtExpirationValue = findViewById(R.id.txtExpirationValue);
        imgQrcode = findViewById(R.id.imgQrcode);
    }


    /**
     * Page title string.
     */
    protected void setPageTitle() {
        ViewHelper.text(pageTitle, getString(R.string.my_tickets_page_title));
    }

    /**
     * Show waiting dialog.
     */
    public void showWaitingDialog(boolean flag)
    {
        // It changes a view, so callers running on a network callback thread reach it only through
        // runOnUiThread.
        if(flag)
            waitingLayout.setVisibility(View.VISIBLE);
        else
            waitingLayout.setVisibility(View.GONE);
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the soft keyboard hidden each time the screen returns to the foreground. It then
        // reports the upper-cased page title as the current screen to Firebase Analytics.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Screen tracking su Firebase
        app().getmFirebaseAnalytics().setCurrentScreen(this,pageTitle.getText().toString().toUpperCase(),null);

        //  ################# update cart ###############
        int c = getCart();
        // A count of 0 hides the badge; any other count, for example 3, is shown as the text "3".
        if (c == 0) {
            cartCounter.setVisibility(View.GONE);
        } else {
            cartCounter.setText(String.valueOf(c));
            cartCounter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setStrings() {
        // The extra is read as an Integer and may be absent. Only a present value replaces the
        // current section id, and it is set before the base class runs its own setStrings.
        Integer sectionId = (Integer) getExtra("extra_section_id");
        if (sectionId != null) setCurrentSectionId(sectionId);
        super.setStrings();
    }

    //  #############################################
    //  ############# private methods ###############
    //  #############################################

    /**
     * Sets listeners.
     */
    void setListeners() {

        // Load more appends the next page. Closing the popup only hides it, so its text views keep
        // the last ticket's values until the next detail fills them.
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        closePopupMyTicketDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMyTicketDetail.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Init adapters.
     */
    private void initAdapters() {
        // The null check reuses an existing adapter if this runs again; the click listener and the
        // RecyclerView binding are set each time.
        if (purchasedAdapter == null) purchasedAdapter = new MyTicketsAdapter(R.layout.my_ticket_item);

        purchasedAdapter.setItemClickListener(this::purchasedItemClicked);
        recyclerPurchased.setAdapter(purchasedAdapter);
    }

    private void purchasedItemClicked(View v) {
        // The tag is cast to int and used as an index into purchasedList, so it must be the row
        // position and the list must line up with the adapter's rows.
        int p = (int) v.getTag();
        MyTicketsResponseModel.TicketData ticket = purchasedList.get(p);
        Log.d("ITEM_CLICKED", ticket.getId() + "");

        // The id is kept so that refreshToken can repeat the detail request for this ticket
        // after a new token arrives.
        selectedId = ticket.getId();
        getTicketDetail(selectedId);
    }

    /***
     * Get (and show) list of purchased.
     */
    public void getPurchased() {

        runOnUiThread(() -> showWaitingDialog(true));

        // Always restarts from page 1, including when refreshToken replays it after a 401, so a
        // retry rebuilds the whole list.
        currentPage = 1;
        isLoading = true;

        final OkHttpClient client = new OkHttpClient();

        final Gson gson = new Gson();

        //  ##############################
        //  params
        //  ##############################
            HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/purchases/rows/active?page="+currentPage).newBuilder();
            // Rebuilding through HttpUrl gives OkHttp's normalized form of the concatenated
            // endpoint and query.
            String url = httpBuilder.build().toString();



        // Each request sends the value of getAccessToken as a Bearer header. A refresh saves the
        // new tokens before the replayed method builds its request again.
        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .build();

        Call call = client.newCall(request);
        // enqueue runs the call on OkHttp's own thread, and both callbacks run there too, which is
        // why every view change below goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    if (isFinishing()) return;

                    isLoading = false;
                    showWaitingDialog(false);
                    showAlert(getString(R.string.generic_error));
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The waiting layout is hidden for every status code before the body is read.
                runOnUiThread(() -> showWaitingDialog(false) );

                // The body is read on the callback thread because it is blocking I/O; only the
                // resulting string is handed to the UI-thread work.
                final String myResponse = response.body().string();
                Log.e("RESPONSE_PURCHASED", "string: " + myResponse + " - response code: " + response.code());

                runOnUiThread(() -> {
                    // Once the activity is finishing, the response is dropped without touching
                    // views or state.
                    if (isFinishing()) return;

                    // Any 2xx status is treated as success. 401 goes to the token refresh, and
                    // every other status shows the server's message, or the generic error when
                    // that cannot be parsed.
                    if (response.code() >= 200 && response.code() <= 299) {
                        try {
                            MyTicketsResponseModel rm = gson.fromJson(myResponse, MyTicketsResponseModel.class);

                            if (rm != null && rm.getMeta() != null) {
                                // Meta is optional. Without it lastPage keeps its previous value,
                                // which is 100 on the first load.
                                lastPage = rm.getMeta().getLastPage();
                                itemsPerPage = rm.getMeta().getPerPage();
                            }

                            // Example: with currentPage 1 and lastPage 3 the button is shown; with
                            // lastPage 1 it is hidden.
                            if (currentPage >= lastPage)
                                btnLoadMore.setVisibility(View.GONE);
                            else
                                btnLoadMore.setVisibility(View.VISIBLE);

                            //Azzero l'Array
                            if (purchasedList != null) {
                                purchasedList.clear();
                                purchasedList = null;
                            }
                            // The list is replaced rather than appended because this call always
                            // reloads from page 1. A response with no data leaves it empty.
                            purchasedList = new ArrayList<>();

                            if (rm != null && rm.getData() != null)
                                purchasedList.addAll(rm.getData());

                            isLoading = false;

                            // The adapter is cleared and refilled from the new list, so it holds
                            // the same rows in the same order as purchasedList.
                            purchasedAdapter.clear();
                            purchasedAdapter.addAll(purchasedList);
                            purchasedAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e(TAG, "getPurchased Parsing Error: " + e.getMessage());
                            //non riesco a fare il parsing del json, mostro la lista vuota
                            isLoading = false;
                            // On a parse error the screen shows an empty adapter and no alert.
                            if (purchasedList == null) purchasedList = new ArrayList<>();
                            purchasedAdapter.clear();
                            purchasedAdapter.notifyDataSetChanged();
                        }
                    } else if (response.code() == 401) {
                        //Richiede una procedura per refreshare il token
                        refreshToken(MyTicketsActivity.this::getPurchased);
                    } else {
                        // Errors other than 401 release the loading flag before the alert, so load
                        // more stays usable.
                        isLoading = false;
                        try {
                            GenericErrorModel rm = gson.fromJson(myResponse, GenericErrorModel.class);
                            showAlert(rm.getMessage());
                        } catch (Exception e) {
                            showAlert(getString(R.string.generic_error));
                        }
                    }
                });
            }
        });
    }

    /***
     * Get ticket detail.
     */
    public void getTicketDetail(int id) {

        // Fetches one row by id. The popup is filled and shown only on a 2xx response that carries
        // data.
        runOnUiThread(() -> showWaitingDialog(true) );

        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        //  ##############################
        //  params
        //  ##############################
            HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/purchases/rows/"+id).newBuilder();
            String url = httpBuilder.build().toString();



        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    if (isFinishing()) return;

                    isLoading = false;
                    showWaitingDialog(false);
                    showAlert(getString(R.string.generic_error));
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                runOnUiThread(() -> showWaitingDialog(false) );

                final String myResponse = response.body().string();
                Log.e("TICKET_DATA", "string: " + myResponse);

                runOnUiThread(() -> {
                    if (isFinishing()) return;

                    if (response.code() >= 200 && response.code() <= 299) {
                        try {
                            MyTicketDetailResponseModel rm = gson.fromJson(myResponse, MyTicketDetailResponseModel.class);

                            // Nothing in the popup changes unless the parsed response and its data
                            // are non-null. Otherwise the generic error alert appears and the
                            // popup stays as it was.
                            if (rm != null && rm.getData() != null) {
                                txtNameValue.setText(rm.getData().getNominativo());
                                txtTypeValue.setText(rm.getData().getTitoloTitoloViaggio());
                                txtRefValue.setText(rm.getData().getCodicePagamento());
                                txtPurchaseDateValue.setText(rm.getData().getDataOraAcquisto());
                                txtSeriesValue.setText(rm.getData().getSerialNumber());
                                int zone = rm.getData().getnZoneAttraversate();
                                // A zone count of 999 is shown as 1. Every other value is shown as
                                // received, for example 2 as "2".
                                zone = zone == 999 ? 1 : zone;
                                txtZonesValue.setText("" + zone);
                                // Validity is displayed as the number followed by the fixed word
                                // "minuti", so 90 becomes "90 minuti".
                                txtValidityValue.setText(rm.getData().getMinutiValidita() + " minuti");
                                txtExpirationValue.setText(rm.getData().getScadenza());
                                displayImageFromBase64(rm.getData().getQrcode(), imgQrcode);

                                // The popup is made visible only after every field and the QR
                                // image have been set.
                                popupMyTicketDetail.setVisibility(View.VISIBLE);
                            }
                            else {
                                showAlert(getString(R.string.generic_error));
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG, "getTicketDetail Parsing Error: " + e.getMessage());
                            showAlert(getString(R.string.generic_error));
                        }
                    } else {
                        // This request also clears the shared loading flag, although it never sets
                        // it.
                        isLoading = false;

                        if (response.code() == 401){
                            //Richiede una procedura per refreshare il token
                            refreshToken(() -> getTicketDetail(selectedId));
                        }
                        else {
                            try
                            {
                                GenericErrorModel rm = gson.fromJson(myResponse, GenericErrorModel.class);
                                showAlert(rm.getMessage());
                            }
                            catch(Exception e)
                            {
                                showAlert(getString(R.string.generic_error));
                            }
                        }
                    }
                });
            }
        });
    }


    /***
     * Get more.
     */
    public void loadMore() {

        runOnUiThread(() -> showWaitingDialog(true) );
        if (isLoading) return;

        isLoading = true;

        Log.d("LOAD_MORE_PRE", "current page: " + currentPage);

        // The page is advanced before the URL is built, so the request asks for the next page. For
        // example, from 1 the request is for page 2, and each failure path below steps it back to
        // 1.
        currentPage++;
        OkHttpClient client = new OkHttpClient();

        final Gson gson = new Gson();

        //  ##############################
        //  params
        //  ##############################
            HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/purchases/rows/active?page=" + currentPage).newBuilder();
            String url = httpBuilder.build().toString();



        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    if (isFinishing()) return;

                    showWaitingDialog(false);
                    showAlert(getString(R.string.generic_error));
                    // The decrement is guarded so currentPage never goes below 1.
                    if (currentPage > 1) currentPage--;
                    isLoading = false;
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                runOnUiThread(() -> showWaitingDialog(false) );

                final String myResponse = response.body().string();
                Log.e("RESPONSE_LOADMORE", "string: " + myResponse );

                runOnUiThread(() -> {
                    int positionStart;
                    int itemCount;

                    if (isFinishing()) return;

                    if (response.code() >= 200 && response.code() <= 299) {
                        try {

                            MyTicketsResponseModel rm = gson.fromJson(myResponse, MyTicketsResponseModel.class);

                            if (rm != null && rm.getMeta() != null) {
                                lastPage = rm.getMeta().getLastPage();
                            }

                            // This only hides the button; showing it again is left to
                            // getPurchased.
                            if (currentPage >= lastPage)
                                btnLoadMore.setVisibility(View.GONE);


                            // Guards against a load more that arrives before getPurchased has
                            // built the list.
                            if (purchasedList == null) purchasedList = new ArrayList<>();

                            // positionStart is the size before appending. With 100 rows loaded and
                            // a page of 100 more, positionStart is 100 and itemCount is 100, so
                            // rows 100 to 199 are announced as inserted.
                            positionStart = purchasedList.size();

                            if (rm != null && rm.getData() != null) {
                                purchasedList.addAll(rm.getData());
                                // The same rows go to both the list and the adapter, keeping click
                                // positions aligned with purchasedList.
                                purchasedAdapter.addAll(rm.getData());
                                itemCount = purchasedList.size() - positionStart;
                                purchasedAdapter.notifyItemRangeInserted(positionStart, itemCount);
                            }

                            isLoading = false;
                        } catch (Exception e) {
                            Log.e(TAG, "loadMore Parsing Error: " + e.getMessage());
                            isLoading = false;
                            if (currentPage > 1) currentPage--;
                            showAlert(getString(R.string.generic_error));
                        }
                    } else {
                        isLoading = false;
                        // The page is stepped back before the 401 check, so the replayed loadMore
                        // advances to the same page again: 2 goes back to 1 and the retry asks for
                        // 2.
                        if (currentPage > 1) currentPage--;

                        if (response.code() == 401) {
                            //Richiede una procedura per refreshare il token
                            refreshToken(MyTicketsActivity.this::loadMore);
                        } else {
                            try {
                                GenericErrorModel rm = gson.fromJson(myResponse, GenericErrorModel.class);
                                showAlert(rm.getMessage());
                            } catch (Exception e) {
                                showAlert(getString(R.string.generic_error));
                            }
                        }
                    }
                });
            }
        });
    }

    /***
     * Refresh token.
     * @param replay the request that got the 401 (page, next page or ticket detail)
     */
    public void refreshToken(Runnable replay) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });

        OkHttpClient client = new OkHttpClient();

        final Gson gson = new Gson();

        RefreshTokenRequestModel rtr = new RefreshTokenRequestModel();
        //  ##############################
        //  preferences
        //  ##############################
        SharedPreferences sharedPref =  getSharedPreferences(  getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE);

        // The body is a refresh_token grant carrying getRefreshToken plus a fixed client id,
        // client secret and scope, which Gson serializes to JSON.
        rtr.setGrant_type("refresh_token");
        rtr.setRefresh_token(getRefreshToken());
        rtr.setClient_id("1");
        rtr.setClient_secret("YOUR_CLIENT_SECRET");
        rtr.setScope("*");

        // The token request carries no Authorization header; the refresh token in the body is the
        // credential.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/oauth/token").newBuilder();
        String json = gson.toJson(rtr);

        String url  = httpBuilder.build().toString();

        RequestBody requestBody = RequestBody.create(WebServiceBase.JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list request that got the 401 left the flag set; load more works again.
                        isLoading = false;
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

                final String myResponse = response.body().string();
                Log.e("RESPONSE", "response code: " + response.code() );

                // Any 2xx counts as a successful refresh. Any other status ends in
                // effectiveLogout, and the failed request is not retried.
                if (response.code() >= 200 && response.code() <= 299)
                {
                    Log.e("REFRESH_TOKEN", "Refresh token ok" );

                    // Parsing and saving happen on the callback thread, since only preferences are
                    // touched before the replay.
                    TokenResponseModel rm = gson.fromJson(myResponse, TokenResponseModel.class);

                    //  ############################
                    //  save on preferences
                    //  ############################
                    SharedPreferences sharedPref =  getSharedPreferences(  getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString( getString(R.string.USER_SHARED_TOKEN_USER), rm.getAccess_token());
                    editor.putString( getString(R.string.USER_SHARED_REFRESH_TOKEN_USER), rm.getRefresh_token());
                    // apply updates the in-memory preferences before returning and writes to disk
                    // in the background, so the tokens are stored before replay runs. The replay
                    // is called from this callback thread, and each of the three request methods
                    // passed to it in this file moves its own view work to the UI thread.
                    editor.apply();

                    //  ############################
                    //  repeat request
                    //  ############################
                    replay.run();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
                else
                {
                    effectiveLogout();
                }
            }
        });
    }



    /**
     * Shows a Base64-encoded image, optionally carrying a data-URL style prefix, in the given
     * ImageView.
     */
    public void displayImageFromBase64(String base64String, ImageView imageView) {
        // A null or empty string only logs and clears the ImageView, so no earlier ticket's QR stays.
        if (base64String == null || base64String.isEmpty()) {
            Log.e("Base64Image", "Stringa Base64 nulla o vuota.");
            imageView.setImageDrawable(null);
            return;
        }

        String pureBase64Encoded = base64String;
        // Rimuovere il prefisso Data URL se presente (es. "data:image/png;base64,")
        if (base64String.contains(",")) {
            // Everything up to and including the first comma is dropped, so "prefix,payload"
            // decodes only "payload". A string with no comma is decoded whole.
            pureBase64Encoded = base64String.substring(base64String.indexOf(",") + 1);
        }

        // Bad Base64 raises IllegalArgumentException and a too-large image raises
        // OutOfMemoryError; both are only logged.
        try {
            // Decodificare la stringa Base64
            byte[] decodedBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT);

            // Convertire i byte decodificati in un'immagine Bitmap
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

            // decodeByteArray returns null when the bytes are not a supported image. In that case
            // only a log line is written and the ImageView is left unchanged.
            if (decodedBitmap != null) {
                // Impostare la Bitmap all'ImageView
                imageView.setImageBitmap(decodedBitmap);
            } else {
                Log.e("Base64Image", "Impossibile decodificare la Bitmap dalla stringa Base64.");
            }
        } catch (IllegalArgumentException e) {
            // Gestisce errori se la stringa non è un Base64 valido
            Log.e("Base64Image", "Stringa Base64 non valida: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            // Gestisce errori di memoria per immagini molto grandi
            Log.e("Base64Image", "Errore OutOfMemory durante la decodifica della Bitmap: " + e.getMessage());
        }
    }


    /**
     * Overridden with an empty body, so this screen adds nothing at that point.
     */
    @Override
    protected void onResumeVerified() {

    }
}
