/*
 * Shows the signed-in user's cart and lets its rows be changed through the remote cart service.
 * onCreate makes this activity the adapter's amount listener and loads the cart. Each row callback
 * becomes a changeCart call, and a 2xx reply to that call reloads the cart through getCartContent.
 * A 401 from either call goes to refreshToken, which stores new tokens and replays the failed call
 * by its type string, using the lastChange fields for a change; a refused refresh logs out and
 * opens the login screen. Replies arrive on OkHttp's background thread, so view updates are posted
 * with runOnUiThread.
 */
package it.dallania.seta.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.adapters.CartAdapter;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.CartResponseModel;
import it.dallania.seta.model.GenericErrorModel;
import it.dallania.seta.model.RefreshTokenRequestModel;
import it.dallania.seta.model.TicketsToCartRequestModel;
import it.dallania.seta.model.TokenResponseModel;
import it.dallania.seta.webservices.WebServiceBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The user's cart: GET {user}/v2/cart. Plus adds one ticket (POST {user}/v2/cart), minus removes
 * one and delete removes the row (DELETE {user}/v2/cart with the same body); after each change the
 * cart is read again.
 */
public class CartActivity extends SectionActivityBase implements CartAdapter.OnAmountChangedListener {

    @V(R.id.recyclerCart)
    RecyclerView recyclerCart;

    /**
     * Holds the rows on screen; the positions passed to the amount callbacks index into it.
     */
    CartAdapter cartAdapter;

    TextView txtTotalPrice, txtCartCount;

    /**
     * Overlay shown by each request before it is enqueued and hidden as soon as its reply or
     * failure arrives.
     */
    RelativeLayout waitingLayout;

    /**
     * Last cart change, replayed after a token refresh.
     */
    private String lastChangeMethod;
    /**
     * These fields and lastChangeMethod are overwritten by every changeCart call, so only the most
     * recent change can be replayed after a token refresh.
     */
    private int lastChangeId;
    private int lastChangeAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart);

        waitingLayout = findViewById(R.id.wait);
        txtTotalPrice = findViewById(R.id.lblTotalPriceValue);
        txtCartCount = findViewById(R.id.txtCartCount);

        setPageTitle();

        // The adapter inflates cart_item for each row. The listener is registered before the
        // adapter is attached, so row taps reach changeCart.
        cartAdapter = new CartAdapter(R.layout.cart_item);
        cartAdapter.setOnAmountChangedListener(this);
        recyclerCart.setAdapter(cartAdapter);

        // The list stays empty and the overlay visible until the first reply arrives.
        getCartContent();
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    /**
     * Empty: the cart is loaded only in onCreate and after each change, not on every verified
     * resume.
     */
    @Override
    protected void onResumeVerified() {}

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen under the upper-cased title, so the title must already be set, which
        // setPageTitle does in onCreate.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
    }

    protected void setPageTitle() {
        ViewHelper.text(pageTitle, getString(R.string.cart_page_title));
    }

    public void showWaitingDialog(boolean show) {
        if (show) {
            waitingLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the rows, the total (sum of price x quantity) and the count, and stores the count.
     */
    private void showCart(CartResponseModel cart) {
        // Null data or meta count as an empty cart with count 0 rather than failing.
        List<CartResponseModel.CartItem> items = cart.getData() != null ? cart.getData() : new ArrayList<>();
        int count = cart.getMeta() != null ? cart.getMeta().getCount() : 0;

        // The count goes under USER_SHARED_CART_USER in the user preferences. LoginActivity fills
        // the same key from /v1/user, so this value replaces the one stored at sign-in.
        SharedPreferences.Editor prefsEditor = getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE).edit();
        prefsEditor.putInt(getString(R.string.USER_SHARED_CART_USER), count);
        prefsEditor.apply();

        // Clearing before addAll replaces every row, so rows the server no longer returns
        // disappear.
        cartAdapter.clear();
        cartAdapter.addAll(items);
        cartAdapter.notifyDataSetChanged();

        float totalPrice = 0;
        for (CartResponseModel.CartItem item : items) {
            try {
                // Prezzo is a string. For example "1.50" with quantita 3 adds 4.5. A price that
                // fails to parse adds nothing, and the other rows still count.
                totalPrice += Float.parseFloat(item.getPrezzo()) * item.getQuantita();
            } catch (NumberFormatException e) {
                totalPrice += 0;
            }
        }
        // Formatted to two decimals in the default locale, then any dot becomes a comma: 4.5 gives
        // "4.50 €", shown as "4,50 €".
        String result = String.format("%.2f", totalPrice) + " €";
        txtTotalPrice.setText(result.replace(".", ","));
        txtCartCount.setText(String.valueOf(count));
    }

    //////////////////////////// ADAPTER LISTENER ///////////////////////////

    @Override
    public void onAmountAdded(int position) {
        CartResponseModel.CartItem item = cartAdapter.get(position);
        // Plus sends a single ticket of the row's tariff id with POST.
        changeCart("POST", item.getIdTitoloViaggio(), 1);
    }

    @Override
    public void onAmountSubtracted(int position) {
        CartResponseModel.CartItem item = cartAdapter.get(position);
        // Minus sends DELETE with amount 1, so one ticket is removed.
        changeCart("DELETE", item.getIdTitoloViaggio(), 1);
    }

    @Override
    public void onDeleteTapped(int position) {
        CartResponseModel.CartItem item = cartAdapter.get(position);
        // Delete removes the row's whole quantity in one DELETE; for example, quantita 3 sends
        // amount 3.
        changeCart("DELETE", item.getIdTitoloViaggio(), item.getQuantita());
    }

    //////////////////////////  Call WS to get the cart /////////////////

    public void getCartContent() {
        // Posted to the UI thread because this method is also called from OkHttp callbacks, after
        // a change or a token refresh.
        runOnUiThread(() -> showWaitingDialog(true));

        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        String url = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v2/cart").newBuilder().build().toString();

        // The access token is read each time a request is built, so a call made after refreshToken
        // stores new tokens sends the current value.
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
                // The overlay is hidden before the code is checked. On a 401, refreshToken shows
                // it again.
                runOnUiThread(() -> showWaitingDialog(false));

                String string = response.body().string();
                Log.e("RESPONSE_CART", "string: " + string + " - response code: " + response.code());

                // A 2xx reply shows the cart. A 401 refreshes the token and retries as "get_cart".
                // A 5xx reply gives the generic alert, and any other code shows the message field
                // from the server's error body.
                if (response.code() >= 200 && response.code() <= 299) {
                    CartResponseModel cart = gson.fromJson(string, CartResponseModel.class);
                    // Parsing runs on the callback thread; only showCart, which touches views, is
                    // posted to the UI thread.
                    runOnUiThread(() -> showCart(cart));
                } else if (response.code() == 401) {
                    refreshToken("get_cart");
                } else if (response.code() >= 500 && response.code() < 600) {
                    showAlert(getString(R.string.generic_error));
                } else {
                    GenericErrorModel error = gson.fromJson(string, GenericErrorModel.class);
                    showAlert(error.getMessage());
                }
            }
        });
    }

    //////////////////////////  Call WS to change the cart /////////////////

    /**
     * method "POST" adds amount tickets of the tariff id, "DELETE" removes them.
     */
    public void changeCart(String method, int id, int amount) {
        // Recorded before the request is sent, so a 401 reply can be replayed with the same
        // arguments.
        lastChangeMethod = method;
        lastChangeId = id;
        lastChangeAmount = amount;

        TicketsToCartRequestModel model = new TicketsToCartRequestModel();
        List<TicketsToCartRequestModel.TariffItem> tariffItems = new ArrayList<>();
        // The body always carries one tariff entry with the given id and amount.
        tariffItems.add(new TicketsToCartRequestModel.TariffItem(id, amount));
        model.setTariffs(tariffItems);

        runOnUiThread(() -> showWaitingDialog(true));

        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        String url = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v2/cart").newBuilder().build().toString();

        RequestBody body = RequestBody.create(WebServiceBase.JSON, gson.toJson(model));

        // The method string is used as given, so POST and DELETE send the same JSON body.
        Request request = new Request.Builder()
                .url(url)
                .method(method, body)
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
                Log.e("RESPONSE_CART_CHANGE", "string: " + string + " - response code: " + response.code());

                if (response.code() >= 200 && response.code() <= 299) {
                    // A successful change reloads the whole cart instead of editing the row
                    // locally, so total and count always come from the server.
                    getCartContent();
                } else if (response.code() == 401) {
                    // refreshToken reads the lastChange fields set at the start of this call to
                    // resend this change.
                    refreshToken("change_cart");
                } else if (response.code() >= 500 && response.code() < 600) {
                    showAlert(getString(R.string.generic_error));
                } else {
                    GenericErrorModel error = gson.fromJson(string, GenericErrorModel.class);
                    showAlert(error.getMessage());
                }
            }
        });
    }

    //////////////////////////  Call WS to refresh token /////////////////

    public void refreshToken(String requestType) {
        runOnUiThread(() -> showWaitingDialog(true));

        final OkHttpClient client = new OkHttpClient();
        final Gson gson = new Gson();

        RefreshTokenRequestModel requestData = new RefreshTokenRequestModel();
        // Refresh-token grant to /oauth/token. No Authorization header is sent; the body carries
        // the client fields and the stored refresh token.
        requestData.setGrant_type("refresh_token");
        requestData.setRefresh_token(getRefreshToken());
        requestData.setClient_id("1");
        requestData.setClient_secret("YOUR_CLIENT_SECRET");
        requestData.setScope("*");

        String url = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/oauth/token").newBuilder().build().toString();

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
                Log.e("RESPONSE", "response code: " + response.code());

                if (response.code() >= 200 && response.code() <= 299) {
                    TokenResponseModel tokenResponse = gson.fromJson(string, TokenResponseModel.class);

                    // Both tokens are replaced before the retry below. apply updates the in-memory
                    // preferences at once, so a read made right after sees the new values.
                    SharedPreferences.Editor prefs = getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE).edit();
                    prefs.putString(getString(R.string.USER_SHARED_TOKEN_USER), tokenResponse.getAccess_token());
                    prefs.putString(getString(R.string.USER_SHARED_REFRESH_TOKEN_USER), tokenResponse.getRefresh_token());
                    prefs.apply();

                    // retry the request that failed with 401
                    if (Objects.equals(requestType, "get_cart")) {
                        getCartContent();
                    } else if (Objects.equals(requestType, "change_cart")) {
                        // Replays the last changeCart arguments. Any other requestType string
                        // retries nothing.
                        changeCart(lastChangeMethod, lastChangeId, lastChangeAmount);
                    }
                } else {
                    // Any non-2xx refresh reply ends the session and opens login. Finishing the
                    // activity keeps back from returning to the cart.
                    effectiveLogout();
                    Intent intent = new Intent(CartActivity.this, LoginActivity.class);
                    intent.putExtra("extra_section_id", 0);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
