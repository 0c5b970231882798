/*
 * Shows a URL inside a WebView. onCreate turns on JavaScript and no-cache loading and registers
 * the analytics JavaScript bridge. It then resolves the destination URL from a notification, the
 * navigator or an explicit extra, and appends the device id to it. onResume does the actual load,
 * and keeps retrying on later resumes until a network is present. A WebViewClient takes over store
 * links, PDFs, the base URL and the two payment-outcome hosts, and sends them to other apps or
 * activities. Back presses walk the WebView history first, then reopen the originating screen when
 * one was given.
 */
package it.dallania.seta.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.R;
import it.dallania.seta.annotations.V;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.interfaces.AnalyticsWebInterface;
import it.dallania.seta.model.Notification;

//QUESTA CLASSE E' STATA SCRITTA PER VISUALIZZARE QUALSIASI URL ALL'INTERNO DI UN WEBVIEW
public class WebViewActivity extends SectionActivityBase {
    /**
     * Stays true until a resume finds a network, so the first load is retried on every resume
     * while offline.
     */
    boolean isFirstOpening = true;
    private int menuId;

    //INTENT COMUNE MEDIANTE LE ACTIVITIES INTENT EXTRA
    private String destinationUrl;
    /**
     * Compared by exact equality with each URL the page navigates to, and sending the user home on
     * a match.
     */
    private String baseUrl = "";

    /**
     * Forwarded as extra_section_id in every intent that leaves this screen, keeping -1 when no
     * section extra was given.
     */
    Integer sectionInt = -1;

    //VIEW
    @V(R.id.webview)
    WebView webView;
    @V(R.id.wait)
    ConstraintLayout waitingLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //INIZIALIZAZIONE MODELLO E CONFIGURAZIONI
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
         //ATTIVIATAZIONE DEL JSSCRIPT
        webView.getSettings().setJavaScriptEnabled(true);
        //ABILITAZIONE AL CONTROLLO DI WINDOW.OPEN DA JS AL JAVASCRIPTINTERFACE
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //DISABILITAZIONE CACHE
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Order matters: analyzeSourceIntent sets a URL from the notification or navigator first,
        // then setStrings may replace it with extra_webview_url, so the explicit extra wins.
        analyzeSourceIntent();
        setStrings();
        // The bridge is registered before onResume calls loadUrl, so page scripts can already
        // reach it as window.AnalyticsWebInterface on the first page.
        webView.addJavascriptInterface(new AnalyticsWebInterface(this), "AnalyticsWebInterface");
        isFirstOpening = true;
    }

    public String getPageTitle(){
        // pageTitle comes from the base class and may have been filled from
        // extra_notification_section_title in setStrings.
        return pageTitle.getText().toString();
    }

    @Override
    protected void setStrings() {
        //ACQUISIZIONE EXTRA DELL'INTENT
        Intent intent = getIntent();
        // A section id takes priority; the notification title extra is read only when no section
        // id extra exists.
        if (intent != null && intent.hasExtra("extra_section_id")) {
            sectionInt = (Integer) getExtra("extra_section_id");
            if(sectionInt != null) {
                setCurrentSectionId(sectionInt);
            }
        }else if (intent != null && intent.hasExtra("extra_notification_section_title")) {
            pageTitle.setText((CharSequence) getExtra("extra_notification_section_title"));
        }

        if (intent != null && intent.hasExtra("extra_BASE_URL")) {
            baseUrl = (String) getExtra("extra_BASE_URL");
        }
        // When this extra yields null, the URL chosen in analyzeSourceIntent is kept.
        String webUrl = (String) getExtra("extra_webview_url");
        if (webUrl != null) {
            setDestinationUrl(webUrl);
        }

        super.setStrings();
    }


    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
     */
    public void showWaitingDialog(boolean shown) {
        if (shown) {
            waitingLayout.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void analyzeSourceIntent() {
        super.analyzeSourceIntent();
        //ACQUISISCO L'EXTRA DELL'INTENT
        Intent intent = getIntent();
        //SE L'INTENTE PROVIENE DA NOTICA RECUPERO SOLO CHE SEZIONE E L'URL DI DESTINAZIONE.
        if (Notification.analyzeIntentIsNotification(intent)) {
            // Notification intents carry their own section id and detail URL and skip the
            // navigator.
            sectionId = Notification.analyzeIntentSectionId(intent);
            setDestinationUrl(Notification.analyzeIntentDetailUrl(intent));
        } else {
            setDestinationUrl(navigator().analyzeSourceIntentWebUrl());
        }
        //IMPOSTO IL MENU
        setMenuId(this.sectionId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name reported to Firebase Analytics is the page title in upper case, e.g.
        // "Orari" becomes "ORARI", sent on every resume.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase(), null);
        if (isFirstOpening) {
            navigateUrl(webView, this.getDestinationUrl());
            // Without a network nothing was loaded, so the next resume tries again.
            isFirstOpening = !isNetworkConnected(this);
        }
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getDestinationUrl() { return destinationUrl; }

    /**
     * Each call starts again from the raw URL passed in, so calling it twice (as
     * analyzeSourceIntent and then setStrings may do) never appends the device id twice; the
     * result is the URL plus the webviewParameter_id_dispositivo string plus the device id.
     */
    private void setDestinationUrl(String DestinationUrl) {
        this.destinationUrl = DestinationUrl;
        destinationUrl += this.getString(R.string.webviewParameter_id_dispositivo) + app().getMyDeviceId();
        Log.i("URL", destinationUrl);
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    /*
     * Torna indietro nella webview se possibile, altrimenti riapre la schermata di provenienza
     * quando presente extra_BASE_URL; ritorna false se il ritorno e' gia' gestito
     * */
    @Override
    protected boolean canGoBack() {
        Intent intent = getIntent();
        if(webView != null){
            if (webView.canGoBack()) {
                webView.goBack();
                // Returning false tells the base class the back press was already consumed by
                // WebView history.
                return false;
            }
        }
        if(intent != null && intent.hasExtra("extra_BASE_URL")){
            Bundle bundle = new Bundle();
            bundle.putInt("extra_section_id", sectionInt);
            Intent backIntent = null;
            // The extra value "setapagasanzioni_redirect" reopens the fines-payment screen; any
            // other value reopens the subscription top-up screen.
            if(getExtra("extra_BASE_URL").equals("setapagasanzioni_redirect")){
                backIntent = new Intent(this, PagaSanzioniActivity.class);
            }else{
                backIntent = new Intent(this, RicaricaAbbonamentoActivity.class);
            }
            backIntent.putExtras(bundle);
            // CLEAR_TOP removes activities above an existing instance of the target, so back does
            // not stack a new copy on top of this WebView.
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(backIntent);
            return false;
        }else {
            return true;
        }
    }

    @Override
    protected void onResumeVerified() {
        //You do nothing here
    }


    /**
     * No active network (null) and an active but unconnected network both count as offline.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /*
    * Utilizzo della classe Webview
    * */
    private void navigateUrl(WebView view, String url2Navigate) {
        // Without a view or a network nothing is loaded; onResume relies on this to keep
        // isFirstOpening true.
        if (view == null) return;
        //Check if the Internet is available
        if (!isNetworkConnected(this)) return;
        // WebView may only be touched on the UI thread; runOnUiThread runs the block immediately
        // when already on it.
        this.runOnUiThread(() -> {
            //This is for the Javascript API
            view.getSettings().setJavaScriptEnabled(true);
            //ABILITAZIONE AL CONTROLLO DI WINLOW OPEN DA JS AL JAVASCRIPTINTEVERFACE
            view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            //DISABILITAZIONE CACHE
            view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            //COME GESTISCE I LINK ALL'INTERNO DELLA WEBVIEW?
            view.setWebViewClient(new WebViewClient() {
                // Returning true cancels the WebView navigation, false lets the WebView load the
                // URL. The checks run in order: connectivity, store link, PDF, base URL, KO
                // outcome, then OK outcome.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //Without a connection the navigation is blocked
                    if(! isNetworkConnected(getApplicationContext())){
                        showSnackBarWithMessage(getString(R.string.no_connection_snackbar_message), true, Snackbar.LENGTH_LONG);
                        return true;
                    }
                    Log.e("URL", "url: " + url);
                    //GOOGLE PLAY
                    if (url.contains("market://")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        ((Activity) view.getContext()).startActivity(i);
                        return true;
                    }
                    //FILE PDF
                    if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
                        Uri path = Uri.parse(url);
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW, path);
                        // The return inside finally marks the link as handled even when
                        // startActivity throws something other than ActivityNotFoundException,
                        // because that exception is then discarded.
                        try {
                            try {
                                startActivity(pdfIntent);
                            } catch (ActivityNotFoundException e) {
                                showSnackbar();
                            }
                        } finally {
                            return true;
                        }
                    }
                    //RITORNO ALLA HOME
                    if (url.equals(baseUrl)) {
                        final Activity activity = WebViewActivity.this;
                        Intent intent = new Intent(activity, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        return true;
                    }
                    //SETA PAGA SANZIONI CHE RITORNA IL VALORE KO DALLA WEBVIEW
                    if(url.contains("setapagasanzioniko.it")){
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_ESITO_PAGA_SANZIONI", "KO");
                        bundle.putInt("extra_section_id", sectionInt);
                        Activity activity = WebViewActivity.this;
                        Intent intent = new Intent(WebViewActivity.this, PagaSanzioniActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }
                    //SETA PAGA SANZIONI CHE RITORNA L'AVALORE DI OK DALLA WEBVIEW
                    if(url.contains("setapagasanzioniok.it")){
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_ESITO_PAGA_SANZIONI", "OK");
                        bundle.putInt("extra_section_id", sectionInt);
                        Activity activity = WebViewActivity.this;
                        Intent intent = new Intent(WebViewActivity.this, PagaSanzioniActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return true;
                    }
                    // Any other URL stays inside the WebView.
                    return false;
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Together with onPageFinished this shows the waiting overlay for the whole
                    // duration of every page load.
                    showWaitingDialog(true);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    //NASCONDO IL WAITING
                    showWaitingDialog(false);
                }
            });
            // The client is installed before loadUrl, so the first page's start and finish already
            // toggle the waiting overlay.
            view.loadUrl(url2Navigate);
        });
    }

    /**
     * Shown when no app can open a PDF; the text view is found through the Material snackbar_text
     * id so it can be restyled with the Lato font on the dark background.
     */
    public void showSnackbar(){
        Snackbar snackbar = Snackbar.make(webView, getString(R.string.no_pdr_reader), Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.dark_background));
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        Typeface font = ResourcesCompat.getFont(this, R.font.lato_regular);
        textView.setTypeface(font);
        snackbar.show();
    }

    /*
     * SOVRASCRIVO IL METODO ON STOP PER SVUOTARE LA CACHE
     * */
    @Override
    protected void onStop() {
        super.onStop();
        // Passing true also deletes the disk cache files, not only the in-memory cache.
        webView.clearCache(true);
    }

    /*
     * SOVRASCRIVO IL METODO ON DESTROY PER SVUOTARE LA CACHE QUANDO VIENE CHIUSA L'ACTIVITY
     * */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.clearCache(true);
    }
}
