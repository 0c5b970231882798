/*
 * Shows the signed-in user's purchases as a paged list and opens a detail screen when an item is
 * tapped. onCreate finds the views, builds the adapter and the load-more listener, then
 * getPurchased fetches page 1 from the user endpoint with a bearer token. loadMore fetches the
 * next page and appends it. A 401 from either one calls refreshToken, which posts a refresh-token
 * grant, stores the new tokens and reloads from page 1, or logs out if refresh fails. The methods
 * share currentPage, lastPage, isLoading and purchasedList. OkHttp callbacks run off the main
 * thread, so every view change is posted with runOnUiThread.
 */
package it.dallania.seta.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.adapters.PurchasedAdapter;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.GenericErrorModel;
import it.dallania.seta.model.PurchasedResponseModel;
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

public class PurchasedActivity extends SectionActivityBase {
    String TAG;
    /**
     * Mirrors the adapter's contents in the same order, so an adapter position is also an index
     * here. purchasedItemClicked depends on this to find the tapped purchase.
     */
    ArrayList<PurchasedResponseModel.PurchaseData> purchasedList;
    /**
     * The page last requested. loadMore raises it before its request and lowers it again when that
     * request fails, so it always names the last page shown.
     */
    Integer currentPage = 1;
    /**
     * Stays 100 until the first successful getPurchased response replaces it with the server's
     * last page; loadMore compares currentPage against it.
     */
    Integer lastPage = 100;
    Integer itemsPerPage;
    PurchasedAdapter purchasedAdapter;
    RelativeLayout waitingLayout;

    @V(R.id.recyclerPurchased)
    RecyclerView recyclerPurchased;
    ImageButton btnLoadMore;

    View tab3bg;

    /**
     * True while a purchases request is in flight. loadMore returns early while it is set, so two
     * page requests never overlap.
     */
    private boolean isLoading;

    public PurchasedActivity() {
        // Starts at lastPage's initial value of 100 and is later replaced by the server's per-page
        // count.
        itemsPerPage = lastPage;
        isLoading = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        this.setContentView(R.layout.activity_purchased);
        // Must run before showWaitingDialog and setListeners, which use waitingLayout and
        // btnLoadMore. initAdapters must run before getPurchased because the response callback
        // fills purchasedAdapter.
        this.findViews();
        this.showWaitingDialog(true);
        this.setPageTitle();
        this.initAdapters();
        this.setStrings();
        this.setListeners();
        this.getPurchased();
    }

    private void findViews() {
        waitingLayout = findViewById(R.id.wait);
        btnLoadMore = findViewById(R.id.btnLoadMore);
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    protected void setPageTitle() {
        ViewHelper.text(pageTitle, getString(R.string.purchased_page_title));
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

    /**
     * Changes view visibility, so it must run on the UI thread; the network callbacks wrap each
     * call in runOnUiThread.
     */
    public void showWaitingDialog(boolean show) {
        if (show) {
            waitingLayout.setVisibility(View.VISIBLE);

        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //logging page
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);

        // A cart count of 0 hides the badge; any other count is shown as text, so 3 shows "3".
        int cart = getCart();
        if (cart == 0) {
            cartCounter.setVisibility(View.GONE);
        } else {
            cartCounter.setText(String.valueOf(cart));
            cartCounter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResumeVerified() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setStrings() {
        // The section id comes from the launching intent and is set before super.setStrings so the
        // base class can use it; a missing extra leaves the current section unchanged.
        Integer sectionId = (Integer) getExtra("extra_section_id");
        if (sectionId != null)
            setCurrentSectionId(sectionId);

        super.setStrings();
    }

    void setListeners() {
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
    }

    private void initAdapters() {
        // Creates the adapter only once, so a repeated call keeps the items already loaded.
        if (purchasedAdapter == null)
            purchasedAdapter = new PurchasedAdapter(R.layout.purchased_item);

        purchasedAdapter.setItemClickListener(this::purchasedItemClicked);

        recyclerPurchased.setAdapter(purchasedAdapter);
    }

    private void purchasedItemClicked(View view) {
        // The tapped view's tag holds its list position, so tag 2 gives the third purchase. Its id
        // travels to PurchasedDetailActivity as the "purchase_id" extra.
        PurchasedResponseModel.PurchaseData purchase = purchasedList.get((Integer) view.getTag());
        Log.d("ITEM_CLICKED", purchase.getDataOraAcquisto());
        Intent intent = new Intent(this, PurchasedDetailActivity.class);
        intent.putExtra("purchase_id", purchase.getId());
        startActivity(intent);
    }

    public void getPurchased() {
        runOnUiThread(new Runnable() {  // necessario perche' e' in una thread di background
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });
        // Each call starts over at page 1, including the reload after a token refresh. Setting
        // isLoading makes load-more taps wait until this request ends.
        currentPage = 1;
        isLoading = true;
        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();

        // Builds, for example, the endpoint followed by "/v1/purchases?page=1".
        String url = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/purchases?page=" + currentPage).newBuilder()
                .build()
                .toString();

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
                PurchasedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        showWaitingDialog(false);
                        showAlert(getString(R.string.generic_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PurchasedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });
                // Reads the body here on the callback thread. The string is captured as final so
                // the Runnables below can parse it on the UI thread.
                final String responseData = response.body().string();
                Log.e("RESPONSE_PURCHASED", "string: " + responseData + " - response code: " + response.code());
                if (response.code() >= 200 && response.code() <= 299) {
                    PurchasedActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            PurchasedResponseModel prm = gson.fromJson(responseData, PurchasedResponseModel.class);
                            // The paging metadata comes only from this first-page response. If
                            // lastPage is 1, currentPage 1 already reaches it, so the load-more
                            // button is hidden at once.
                            lastPage = prm.getMeta().getLastPage();
                            itemsPerPage = prm.getMeta().getPerPage();

                            if (currentPage >= lastPage) {
                                btnLoadMore.setVisibility(View.GONE);
                            }

                            // A fresh list replaces the old one, and the adapter is cleared and
                            // refilled from it, so a reload never duplicates rows.
                            if (purchasedList != null) {
                                purchasedList.clear();
                                purchasedList = null;
                            }
                            purchasedList = new ArrayList<>();
                            purchasedList.addAll(prm.getData());
                            isLoading = false;
                            purchasedAdapter.clear();
                            purchasedAdapter.addAll(purchasedList);
                            purchasedAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (response.code() == 401) {// risposta del server
                    // refresh token
                    refreshToken();/// fare il refresh del token se UNAUTHORIZED
                } else {
                    // Any other status ends loading. A 5xx status shows the generic error; any
                    // other status shows the server's own message if the body parses.
                    isLoading = false;
                    if (response.code() >= 500 && response.code() < 600) {
                        PurchasedActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(getString(R.string.generic_error));
                            }
                        });
                    } else {
                        PurchasedActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or unparsable body shows the generic message.
                                try {
                                    GenericErrorModel gem = gson.fromJson(responseData, GenericErrorModel.class);
                                    showAlert(gem.getMessage());
                                } catch (Exception e) {
                                    showAlert(getString(R.string.generic_error));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void loadMore() {
        runOnUiThread(new Runnable() {  // necessario perche' e' in una thread di background
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });
        // Ignores the tap while an earlier request is still running, so currentPage is never
        // advanced twice for one page.
        if (isLoading)
            return;

        isLoading = true;
        Log.d("LOAD_MORE_CURRENT_PAGE_PRE", "current page: " + currentPage);
        // Advances before the request, so a currentPage of 2 requests page 3. The failure path and
        // the non-401 error path lower it back to 2, so the same page is retried on the next tap.
        currentPage++;
        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();

        Log.d("LOAD_MORE_CURRENT_PAGE_POST", "current page: " + currentPage);

        String url = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/purchases?page=" + currentPage).newBuilder()
                .build()
                .toString();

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
                PurchasedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        showWaitingDialog(false);
                        showAlert(getString(R.string.generic_error));
                        currentPage--;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PurchasedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        showWaitingDialog(false);
                    }
                });
                final String responseData = response.body().string();
                Log.e("RESPONSE_PURCHASED", "string: " + responseData + " - response code: " + response.code());
                if (response.code() >= 200 && response.code() <= 299) {
                    PurchasedActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PurchasedResponseModel prm = gson.fromJson(responseData, PurchasedResponseModel.class);

                            // Uses lastPage from the first-page response. With lastPage 3, the
                            // button is hidden once page 3 has loaded.
                            if (currentPage >= lastPage) {
                                btnLoadMore.setVisibility(View.GONE);
                            }

                            if (purchasedList == null) {
                                purchasedList = new ArrayList<>();
                            }

                            // Only the new rows are announced. With 15 rows shown and 15 more
                            // received, notifyItemRangeInserted gets start 15 and count 15.
                            int oldSize = purchasedList.size();
                            purchasedList.addAll(prm.getData());
                            purchasedAdapter.addAll(prm.getData());
                            int newSize = purchasedList.size();
                            purchasedAdapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
                            isLoading = false;
                        }
                    });
                } else if (response.code() == 401) {// risposta del server
                    // refresh token
                    refreshToken();/// fare il refresh del token se UNAUTHORIZED
                } else {
                    // Runs on the callback thread. The decrement undoes the earlier currentPage++
                    // so the failed page can be requested again.
                    isLoading = false;
                    currentPage--;
                    if (response.code() >= 500 && response.code() < 600) {
                        PurchasedActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlert(getString(R.string.generic_error));
                            }
                        });
                    } else {
                        PurchasedActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or unparsable body shows the generic message.
                                try {
                                    GenericErrorModel gem = gson.fromJson(responseData, GenericErrorModel.class);
                                    showAlert(gem.getMessage());
                                } catch (Exception e) {
                                    showAlert(getString(R.string.generic_error));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void refreshToken() {
        runOnUiThread(new Runnable() {  // necessario perche' e' in una thread di background
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });
        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();


        // The request body is a refresh_token grant: the stored refresh token, client id "1", the
        // client secret and scope "*", serialized to JSON by Gson.
        RefreshTokenRequestModel rtr = new RefreshTokenRequestModel();
        getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE);
        rtr.setGrant_type("refresh_token");
        rtr.setRefresh_token(getRefreshToken());
        rtr.setClient_id("1");
        rtr.setClient_secret("YOUR_CLIENT_SECRET");// Token prerfermiante(PASSWORD)
        rtr.setScope("*");

        // Posts to "/oauth/token" on the same user endpoint and sends no Authorization header,
        // since the access token is the one being replaced.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/oauth/token").newBuilder();
        String json = gson.toJson(rtr);
        String url = httpBuilder.build().toString();
        RequestBody formBody = RequestBody.create(WebServiceBase.JSON, json);

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PurchasedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request that got the 401 left the flag set; load more works again.
                        isLoading = false;
                        showWaitingDialog(false);
                        showAlert(getString(R.string.generic_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PurchasedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });
                final String responseData = response.body().string();
                Log.e("RESPONSE", "response code: " + response.code());
                // On a 2xx response, the new access and refresh tokens are saved under the user
                // preference keys, and then the purchases are reloaded.
                if (response.code() >= 200 && response.code() <= 299) {
                    Log.e("REFRESH_TOKEN", "Refresh token ok");
                    TokenResponseModel trm = gson.fromJson(responseData, TokenResponseModel.class);

                    SharedPreferences preferences = getSharedPreferences(getString(R.string.USER_PREFERENCES), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(getString(R.string.USER_SHARED_TOKEN_USER), trm.getAccess_token());
                    editor.putString(getString(R.string.USER_SHARED_REFRESH_TOKEN_USER), trm.getRefresh_token());
                    editor.apply();
                    // Called from the OkHttp callback thread. getPurchased posts its own view
                    // changes to the UI thread and sends a new request from page 1.
                    getPurchased();
                    PurchasedActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    // Any non-2xx answer to the refresh, such as a rejected refresh token, ends
                    // the session through effectiveLogout instead of retrying.
                    effectiveLogout();
                }
            }
        });

    }
}
