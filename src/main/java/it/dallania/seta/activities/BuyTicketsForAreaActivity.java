/*
 * Shows the tariffs that can be bought, lets the user pick a quantity of each, and posts the
 * chosen ones to the cart service. When the launching intent carries a "ticket_area" parcelable,
 * getTicketsForArea sends its origin, destination, area and coordinates to the sellable-tariffs
 * endpoint and shows the resolved addresses. Otherwise getAllTickets posts an empty body to the
 * same endpoint and hides the origin and destination boxes. Both fill ticketToBuyList and the
 * adapter, whose quantity changes call back into onAmountChanged to recompute the total, and the
 * add-to-cart button turns the non-zero amounts into a cart request. Every call goes through
 * OkHttp's asynchronous enqueue and posts its view work with runOnUiThread; on a 401 it goes
 * through refreshToken, which stores the new tokens and repeats the call that failed.
 */
package it.dallania.seta.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.adapters.TicketToBuyAdapter;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.AddToCartResponseModel;
import it.dallania.seta.model.GenericErrorModel;
import it.dallania.seta.model.RefreshTokenRequestModel;
import it.dallania.seta.model.TicketAreaResponseModel;
import it.dallania.seta.model.TicketsForAreaRequestModel;
import it.dallania.seta.model.TicketsForAreaResponseModel;
import it.dallania.seta.model.TicketsToCartRequestModel;
import it.dallania.seta.model.TokenResponseModel;
import it.dallania.seta.webservices.WebServiceBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Registered as the adapter's amount listener in initAdapters, so onAmountChanged runs whenever
 * the user changes a quantity in a row.
 */
public class BuyTicketsForAreaActivity extends SectionActivityBase implements TicketToBuyAdapter.OnAmountChangedListener {

    /**
     * Set to the simple class name in onCreate; only the getAllTickets logging uses it.
     */
    String TAG;

    /**
     * Not looked up in findViews; initAdapters calls setAdapter on it, so it must already be bound
     * when onCreate reaches initAdapters.
     */
    @V(R.id.recyclerTicketsToBuy)
    RecyclerView recyclerTicketsToBuy;

    /**
     * Created once in initAdapters and reused; both tariff loaders clear and refill it after each
     * successful response.
     */
    TicketToBuyAdapter ticketToBuyAdapter;

    /**
     * Empty until a tariff response succeeds. The add-to-cart click, onAmountChanged and
     * addTicketsToCart all loop over it.
     */
    ArrayList<TicketsForAreaResponseModel.Tariffa> ticketToBuyList = new ArrayList<>();

    /**
     * txtTotalPrice receives the formatted sum written by onAmountChanged; the two description
     * labels are filled only in the area-specific flow.
     */
    TextView lblStartDescription, lblStopDescription, txtTotalPrice;
    ImageButton btnAddToCart;

    /**
     * Hidden by getAllTickets, since that flow has no origin or destination to show.
     */
    ConstraintLayout boxStart, boxStop;

    int nZones = 999;

    RelativeLayout waitingLayout;
    View tab3bg;

    /**
     * The order matters: findViews must run before showWaitingDialog because the overlay view is
     * looked up there, and initAdapters must run before setListeners, which starts the first
     * request whose response fills the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = this.getClass().getSimpleName();

        setContentView(R.layout.activity_buy_tickets_for_area);

        findViews();

        // The overlay stays up until the first request's callback hides it.
        showWaitingDialog(true);

        setPageTitle();

        initAdapters();

        setStrings();

        setListeners();
    }

    private void findViews() {
        waitingLayout = (RelativeLayout) findViewById(R.id.wait);

        lblStartDescription = (TextView) findViewById(R.id.lblStartDescription);
        lblStopDescription = (TextView) findViewById(R.id.lblStopDescription);

        btnAddToCart = (ImageButton) findViewById(R.id.btnAddToCart);

        txtTotalPrice = (TextView) findViewById(R.id.lblTotalPriceValue);

        boxStart = (ConstraintLayout) findViewById(R.id.boxStart);
        boxStop = (ConstraintLayout) findViewById(R.id.boxStop);
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean isMenuVisible() {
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

    protected void setPageTitle() {
        ViewHelper.text(pageTitle, getString(R.string.buy_ticket_page_title));
    }

    /**
     * Toggles the full-screen waiting overlay between VISIBLE and GONE; callers on OkHttp threads
     * wrap it in runOnUiThread because views may only be touched on the main thread.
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

        // Nasconde la tastiera
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Firebase Analytics
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " - " + getString(R.string.buy_ticket_for_area_add_to_cart), null);

        // Read on every resume so the badge is refreshed each time the screen returns to the
        // foreground; a count of zero hides the badge instead of showing "0".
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
        // The section id extra is applied before super.setStrings() runs, so the base
        // implementation already sees it; a missing extra leaves the current section unchanged.
        Integer currentSectionId = (Integer) getExtra("extra_section_id");
        if(currentSectionId != null) {
            setCurrentSectionId(currentSectionId);
        }

        super.setStrings();
    }

    /**
     * Chooses the load flow from the launching intent: a "ticket_area" parcelable selects the
     * area-specific tariffs, and its absence selects the full list. With a null intent neither
     * request starts and the waiting overlay shown in onCreate stays visible.
     */
    void setListeners() {
        // Se riceviamo la zona in partenza e in arrivo sulle quali l'utente ha cliccato
        Intent intent = getIntent();
        if (intent != null) {
            TicketAreaResponseModel ticketArea = intent.getParcelableExtra("ticket_area");

            if (ticketArea != null) {
                // Se riceviamo la zona in partenza e in arrivo sulle quali l'utente ha cliccato, richiamo il web service
                getTicketsForArea(ticketArea);
            } else {
                // Altrimenti richiamo la web api che tira su tutta la lista dei biglietti
                getAllTickets();
            }
        }

        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The summed amount is only logged; the cart request itself is built from the same
                // list inside addTicketsToCart. For example, amounts 2, 0 and 1 log 3.
                int totalAmount = 0;
                for (TicketsForAreaResponseModel.Tariffa tariffa : ticketToBuyList) {
                    if (tariffa.getAmount() > 0) {
                        totalAmount += tariffa.getAmount();
                    }
                }
                Log.d("TOTAL_AMOUNT", String.valueOf(totalAmount));

                addTicketsToCart();
            }
        });
    }

    private void initAdapters(){
        // The null check keeps an existing adapter and its rows if this runs again, while the
        // listener and the RecyclerView binding are set on every call.
        if (ticketToBuyAdapter == null) {
            ticketToBuyAdapter = new TicketToBuyAdapter(R.layout.ticket_to_buy_item);
        }

        ticketToBuyAdapter.setOnAmountChangedListener(this);

        recyclerTicketsToBuy.setAdapter(ticketToBuyAdapter);
    }

    /**
     * Fetches the tariffs valid between the chosen origin and destination. On a 401 the same
     * receivedObject is handed to refreshToken, so the retry repeats this exact query.
     */
    public void getTicketsForArea(final TicketAreaResponseModel receivedObject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });

        final TicketsForAreaRequestModel model = new TicketsForAreaRequestModel();

        model.setArrivo(receivedObject.getArrivo());
        model.setPartenza(receivedObject.getPartenza());
        // The area code is sent upper-cased, so "re" and "RE" produce the same request body.
        model.setBacino(receivedObject.getBacino().toUpperCase());
        model.setLatArrivo(receivedObject.getLatArrivo());
        model.setLatPartenza(receivedObject.getLatPartenza());
        model.setLngArrivo(receivedObject.getLngArrivo());
        model.setLngPartenza(receivedObject.getLngPartenza());

        OkHttpClient client = new OkHttpClient();

        final Gson gson = new Gson();

        // This is the endpoint getAllTickets also uses; here the body carries the route, there it
        // is empty.
        HttpUrl.Builder httpBuider = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/tariffs/sellables/complete").newBuilder();

        final String bodyToSend = gson.toJson(model);
        String urlToCall = httpBuider.build().toString();

        RequestBody body = RequestBody.create(WebServiceBase.JSON, bodyToSend);

        // Authenticated with the current access token as a Bearer header; an expired token
        // surfaces as the 401 branch below.
        Request request = new Request.Builder()
                .url(urlToCall)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .build();

        Call call = client.newCall(request);
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // each UI step below is posted with runOnUiThread.
        call.enqueue(new Callback() {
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
            public void onResponse(Call call, final Response response) throws IOException {
                // The overlay is hidden as soon as any response arrives, before its status is
                // checked; on a 401, refreshToken shows it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                // A response body can be read only once, and Android forbids network reads on the
                // main thread, so it is consumed here and the string is captured by the runnables
                // below.
                final String responseData = response.body().string();

                Log.e("RESPONSE_TICKETS", "string: " + responseData + " - response code: " + response.code());

                // The range checks are inclusive: 204 counts as success, 599 as a server error,
                // and a 400 or 403 reaches the last branch.
                if (response.code() >= 200 && response.code() <= 299) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TicketsForAreaResponseModel model = gson.fromJson(responseData, TicketsForAreaResponseModel.class);
                            // A reply with no model, origin, destination or tariff list shows the
                            // generic error.
                            if (model == null || model.getPartenza() == null || model.getArrivo() == null || model.getTariffe() == null) {
                                showAlert(getString(R.string.generic_error));
                                return;
                            }

                            // Addresses arrive with "+" in place of spaces; for example
                            // "Via+Roma+1" in zone 3 named "Centro" is shown as "Via Roma 1 (Zona:
                            // 3 / Centro)".
                            lblStartDescription.setText(model.getPartenza().getIndirizzo().replace("+", " ") + " (Zona: " + model.getPartenza().getZona() + " / " + model.getPartenza().getZona_nome() + ")");
                            lblStopDescription.setText(model.getArrivo().getIndirizzo().replace("+", " ") + " (Zona: " + model.getArrivo().getZona() + " / " + model.getArrivo().getZona_nome() + ")");

                            // The list is replaced rather than appended to, so onAmountChanged and
                            // addTicketsToCart only see the tariffs from the latest response.
                            if (ticketToBuyList != null) {
                                ticketToBuyList.clear();
                                ticketToBuyList = null;
                            }

                            ticketToBuyList = new ArrayList<>();
                            ticketToBuyList.addAll(model.getTariffe());

                            // The adapter is emptied, refilled from the new list and notified in
                            // one pass, so no rows from an earlier response remain.
                            ticketToBuyAdapter.clear();
                            ticketToBuyAdapter.addAll(ticketToBuyList);
                            ticketToBuyAdapter.notifyDataSetChanged();

                            // An empty tariff list for this route closes the screen after the
                            // toast; getAllTickets keeps the screen open in the same case.
                            if (ticketToBuyList.isEmpty()) {
                                Toast.makeText(BuyTicketsForAreaActivity.this, getString(R.string.buy_ticket_for_area_no_tickets_found), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    });
                } else if (response.code() == 401) {
                    // La chiamata non è andata a buon fine, probabilmente il token è scaduto, richiamiamo la chiamata che lo vuole
                    refreshToken(receivedObject, false);
                } else if (response.code() >= 500 && response.code() < 600) {
                    // C'è stato un errore 5xx da parte del server, mostriamo un alert generico
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(getString(R.string.generic_error));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Altrimenti mostriamo un alert con il messaggio preso dal web service;
                            // a null or unparsable body shows the generic message.
                            try {
                                GenericErrorModel errorModel = gson.fromJson(responseData, GenericErrorModel.class);

                                showAlert(errorModel.getMessage());
                            } catch (Exception e) {
                                showAlert(getString(R.string.generic_error));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads every sellable tariff when no route was passed in. Unlike getTicketsForArea, a null
     * model or tariff list is not an error here: it yields an empty list and the no-tickets toast.
     * A parse exception instead clears the adapter and shows the generic alert.
     */
    public void getAllTickets() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });

        OkHttpClient client = new OkHttpClient();

        final Gson gson = new Gson();

        HttpUrl.Builder httpBuider = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v1/tariffs/sellables/complete").newBuilder();

        // The body is an empty string, so no route fields are sent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "");
        String urlToCall = httpBuider.build().toString();

        Request request = new Request.Builder()
                .url(urlToCall)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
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
            public void onResponse(Call call, final Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                final String responseData = response.body().string();

                Log.e("RESPONSE_TICKETS", "string: " + responseData + " - response code: " + response.code());

                if (response.code() >= 200 && response.code() <= 299) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The response can arrive after the user has left; skipping the update
                            // then avoids touching the views of a finishing activity.
                            if (isFinishing()) return;
                            try {
                                TicketsForAreaResponseModel model = gson.fromJson(responseData, TicketsForAreaResponseModel.class);

                                boxStart.setVisibility(View.GONE);
                                boxStop.setVisibility(View.GONE);

                                if (ticketToBuyList != null) {
                                    ticketToBuyList.clear();
                                    ticketToBuyList = null;
                                }

                                ticketToBuyList = new ArrayList<>();
                                if (model != null && model.getTariffe() != null) {
                                    ticketToBuyList.addAll(model.getTariffe());
                                } else {
                                    Log.w(TAG, "getAllTickets: Risposta valida ma oggetto o lista null");
                                }

                                ticketToBuyAdapter.clear();
                                ticketToBuyAdapter.addAll(ticketToBuyList);
                                ticketToBuyAdapter.notifyDataSetChanged();

                                // Only a toast here; the screen stays open with an empty list.
                                if (ticketToBuyList.isEmpty()) {
                                    Toast.makeText(BuyTicketsForAreaActivity.this, getString(R.string.buy_ticket_for_area_no_tickets_found), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.e(TAG,"Errore parsing JSON getAllTickets: " + e.getMessage());
                                if(ticketToBuyAdapter != null) {
                                    ticketToBuyAdapter.clear();
                                    ticketToBuyAdapter.notifyDataSetChanged();
                                }
                                showAlert(getString(R.string.generic_error));
                            }
                        }
                    });
                } else if (response.code() == 401) {
                    // La chiamata non è andata a buon fine, probabilmente il token è scaduto, richiamiamo la chiamata che lo vuole
                    refreshToken(null, true);
                } else if (response.code() >= 500 && response.code() < 600) {
                    // C'è stato un errore 5xx da parte del server, mostriamo un alert generico
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(getString(R.string.generic_error));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Altrimenti mostriamo un alert con il messaggio preso dal web service;
                            // a null or unparsable body shows the generic message.
                            try {
                                GenericErrorModel model = gson.fromJson(responseData, GenericErrorModel.class);

                                showAlert(model.getMessage());
                            } catch (Exception e) {
                                showAlert(getString(R.string.generic_error));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Exchanges the stored refresh token for a new token pair, then repeats the interrupted call.
     * The arguments pick which one: a non-null receivedObject repeats getTicketsForArea with it,
     * otherwise isAllTickets true repeats getAllTickets and false repeats addTicketsToCart. Any
     * non-2xx reply ends the session through effectiveLogout.
     */
    public void refreshToken(final TicketAreaResponseModel receivedObject, final Boolean isAllTickets) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });

        OkHttpClient client = new OkHttpClient();

        final Gson gson = new Gson();

        RefreshTokenRequestModel model = new RefreshTokenRequestModel();

        getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE);

        // An OAuth2 refresh_token grant: the body carries the refresh token, client id, secret and
        // scope, and unlike the other calls no Authorization header is added.
        model.setGrant_type("refresh_token");
        model.setRefresh_token(getRefreshToken());
        model.setClient_id("1");
        model.setClient_secret("YOUR_CLIENT_SECRET");
        model.setScope("*");

        HttpUrl.Builder httpBuider = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/oauth/token").newBuilder();

        final String bodyToSend = new Gson().toJson(model);
        String urlToCall = httpBuider.build().toString();

        RequestBody body = RequestBody.create(WebServiceBase.JSON, bodyToSend);

        Request request = new Request.Builder()
                .url(urlToCall)
                .post(body)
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
                        showWaitingDialog(false);

                        showAlert(getString(R.string.generic_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                // Read on the callback thread; the parsing and preference writes below also run on
                // this thread, not the UI thread.
                final String responseData = response.body().string();

                // Il corpo contiene i token, non va scritto nel log
                Log.e("RESPONSE", "response code: " + response.code());

                if (response.code() >= 200 && response.code() <= 299) {
                    Log.e("REFRESH_TOKEN", "Refresh token ok");

                    TokenResponseModel model = gson.fromJson(responseData, TokenResponseModel.class);

                    SharedPreferences prefs = BuyTicketsForAreaActivity.this.getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // Both tokens are written with apply() before the retried request is issued
                    // below.
                    prefsEditor.putString(getString(R.string.USER_SHARED_TOKEN_USER), model.getAccess_token());
                    prefsEditor.putString(getString(R.string.USER_SHARED_REFRESH_TOKEN_USER), model.getRefresh_token());
                    prefsEditor.apply();

                    // In base a cosa volevo fare prima di richiamare il refresh token, richiamo ora la funzione corretta
                    if(receivedObject != null) {
                        // The retry starts from this background thread; each retried method posts
                        // its own view work with runOnUiThread.
                        getTicketsForArea(receivedObject);
                    } else if(isAllTickets) {
                        getAllTickets();
                    } else {
                        addTicketsToCart();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    // A failed refresh is not retried; control passes to effectiveLogout.
                    effectiveLogout();
                }
            }
        });
    }

    /**
     * Recomputes the grand total from scratch as price times amount over every tariff, so rows at
     * amount 0 add nothing. Example: prices "1.50" × 2 and "2.00" × 1 give 5.0, shown as "5,00 €".
     */
    @Override
    public void onAmountChanged() {
        float totalPrice = 0;

        for (TicketsForAreaResponseModel.Tariffa tariffa : ticketToBuyList) {
            try {
                // Float.parseFloat expects a dot as the decimal separator; a price such as "1,50"
                // throws, and the catch below counts that row as zero.
                totalPrice += Float.parseFloat(tariffa.getCosto()) * tariffa.getAmount();
            } catch (NumberFormatException e) {
                totalPrice += 0;
            }
        }

        // %.2f uses no grouping separators, and the replace below turns a dot into a comma, so
        // 12.5 shows as "12,50 €" even when the default locale formats with a dot.
        String result = String.format("%.2f", totalPrice) + " €";

        txtTotalPrice.setText(result.replace(".", ","));
        Log.d("TOTAL_PRICE", String.valueOf(totalPrice));
    }

    /**
     * Sends each tariff with a positive amount to the cart endpoint as an id and quantity pair.
     * With nothing selected it returns before any request, so the button then does nothing
     * visible. On success the cart count from the reply is stored and the screen closes; on a 401,
     * refreshToken(null, false) brings the call back here.
     */
    public void addTicketsToCart() {
        TicketsToCartRequestModel model = new TicketsToCartRequestModel();

        // Prepariamo l'array di tariffe
        List<TicketsToCartRequestModel.TariffItem> tariffItems = new ArrayList<>();
        
        // Scorri la lista dei biglietti e aggiungi solo quelli con amount > 0
        for (TicketsForAreaResponseModel.Tariffa tariffa : ticketToBuyList) {
            // Rows left at zero are dropped; for amounts 2, 0 and 1 the request holds two items.
            if (tariffa.getAmount() > 0) {
                tariffItems.add(new TicketsToCartRequestModel.TariffItem(
                        tariffa.getId(), 
                        tariffa.getAmount()
                ));
            }
        }
        
        model.setTariffs(tariffItems);

        // Se non è stato selezionato alcun biglietto non facciamo nulla
        if (tariffItems.isEmpty()) {
            // This check comes before the waiting overlay is shown, so an empty selection never
            // leaves the overlay on screen.
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog(true);
            }
        });

        OkHttpClient client = new OkHttpClient();

        final Gson gson = new Gson();

        // Uses the v2 cart path, while both tariff lookups use v1.
        HttpUrl.Builder httpBuider = HttpUrl.parse(getString(R.string.ws_app_seta_user_endpoint) + "/v2/cart").newBuilder();

        final String bodyToSend = gson.toJson(model);
        String urlToCall = httpBuider.build().toString();

        RequestBody body = RequestBody.create(WebServiceBase.JSON, bodyToSend);

        Request request = new Request.Builder()
                .url(urlToCall)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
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
            public void onResponse(Call call, final Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitingDialog(false);
                    }
                });

                final String responseData = response.body().string();

                Log.e("RESPONSE_ADD_TO_CART", "string: " + responseData + " - response code: " + response.code());

                if (response.code() >= 200 && response.code() <= 299) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply's cart counter is saved under the cart preference key
                            // before finish() closes the screen.
                            AddToCartResponseModel model = gson.fromJson(responseData, AddToCartResponseModel.class);

                            SharedPreferences prefs = BuyTicketsForAreaActivity.this.getSharedPreferences(getString(R.string.USER_PREFERENCES), MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putInt(getString(R.string.USER_SHARED_CART_USER), model.getCarrello());
                            prefsEditor.apply();

                            finish();
                        }
                    });
                } else if (response.code() == 401) {
                    // La chiamata non è andata a buon fine, probabilmente il token è scaduto, richiamiamo la chiamata che lo vuole
                    refreshToken(null, false);
                } else if (response.code() >= 500 && response.code() < 600) {
                    // C'è stato un errore 5xx da parte del server, mostriamo un alert generico
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(getString(R.string.generic_error));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Altrimenti mostriamo un alert con il messaggio preso dal web service;
                            // a null or unparsable body shows the generic message.
                            try {
                                GenericErrorModel errorModel = gson.fromJson(responseData, GenericErrorModel.class);

                                showAlert(errorModel.getMessage());
                            } catch (Exception e) {
                                showAlert(getString(R.string.generic_error));
                            }
                        }
                    });
                }
            }
        });
    }
}
