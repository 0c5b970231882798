/*
 * Sixth step of the top-up flow: choosing the payment channel. Each time the view is created, it
 * hides the channel image and fetches the channel list from a web service. From that list it keeps
 * the first channel whose lowercased name equals R.string.nexi_name, loads that channel's image
 * with Glide and shows it. Tapping the image toggles an overlay and a check mark. Proceeding needs
 * that toggle on, and then writes the channel's name and class into mRicarica before calling
 * goToNextStep. A failed fetch, an empty list or no matching channel shows an indefinite snackbar
 * with a retry action. Until retry is pressed, back and proceed are ignored.
 */
package it.dallania.seta.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.dallania.seta.R;
import it.dallania.seta.activities.RicaricaAbbonamentoStepsActivity;
import it.dallania.seta.model.CanalePagamento;
import it.dallania.seta.model.RicaricaAbbonamento;
import it.dallania.seta.model.RicaricaCanaliPagamento;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RicaricaStep6CanaleFragment  extends RicaricaStepFragmentBase {
    /**
     * Set only when the host is a RicaricaAbbonamentoStepsActivity, and cleared in onDetach. The
     * callbacks and showSnack test it before touching the UI.
     */
    protected RicaricaAbbonamentoStepsActivity mActivity;
    RicaricaAbbonamento mRicarica;
    View mView;
    ImageButton btnIndietro, btnProcedi;
    /**
     * imgOverlay and imgCheck sit over imgCanale1 and, when visible, mark it as selected.
     */
    ImageView  imgCheck, imgOverlay, imgCanale1;
    TextView txtButtonIndietro, txtButtonProcedi;
    /**
     * Stays null until a reply contains a matching channel. updateRicaricaAbbonamento reads its
     * name and class.
     */
    CanalePagamento canalePagamentoSelected;
    /**
     * Reset in onViewCreated so that a new view starts unselected, matching the hidden overlay set
     * by initUI.
     */
    boolean  isCanale1Selected = false;
    /**
     * Set to true by the callers of each indefinite error snackbar, and back to false only by its
     * retry action. While it is true, switchFragment and switchFragmentBack return at once.
     */
    boolean   isSnackbarOn = false;
    /**
     * Static, so newInstance overwrites it for every instance of this class.
     */
    static RicaricaAbbonamentoInterface ricInt;
    RicaricaCanaliPagamento mRicaricaCanaliPagamento;

    public static RicaricaStep6CanaleFragment newInstance(RicaricaAbbonamentoInterface ricInt) {
        RicaricaStep6CanaleFragment.ricInt = ricInt;
        RicaricaStep6CanaleFragment f = new RicaricaStep6CanaleFragment();
        f.setFragmentInterface(ricInt);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RicaricaAbbonamentoStepsActivity) {
            mActivity = (RicaricaAbbonamentoStepsActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ricarica_step6_canale, container, false);

        return v;
    }
    /**
     * Views are found before the listeners are set and initUI runs. The image stays hidden until
     * the channel reply arrives, so the list is fetched again every time the view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mActivity == null) {
            return;
        }

        mView = view;
        isCanale1Selected = false;
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mRicarica = mActivity.getRicaricaAbbonamento();

        findViews();
        setListener();

        initUI();

        callWS();
    }

    private void initUI() {
        imgCanale1.setVisibility(View.INVISIBLE);//canali di pagamento
        imgOverlay.setVisibility(View.INVISIBLE);
        imgCheck.setVisibility(View.INVISIBLE);
    }

    private void findViews() {
        btnIndietro = mView.findViewById(R.id.btnBack);
        txtButtonIndietro = mView.findViewById(R.id.txtBack);
        btnProcedi = mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = mView.findViewById(R.id.txtProcedi);
        imgCanale1 = mView.findViewById(R.id.imgCanale1);
        imgOverlay = mView.findViewById(R.id.imgOverlay);
        imgCheck = mView.findViewById(R.id.imgCheck);
    }

    private void setListener() {
        btnIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
                switchFragmentBack();
            }
        });
        txtButtonIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
                switchFragmentBack();
            }
        });

        btnProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment();
            }
        });
        txtButtonProcedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment();
            }
        });

        // Each tap flips the state. The first tap shows the overlay and check and sets the flag to
        // true; the second hides them and sets it to false.
        imgCanale1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCanale1Selected) {
                    imgOverlay.setVisibility(View.INVISIBLE);
                    imgCheck.setVisibility(View.INVISIBLE);
                }
                else {
                    imgOverlay.setVisibility(View.VISIBLE);
                    imgCheck.setVisibility(View.VISIBLE);
                }
                isCanale1Selected = !isCanale1Selected;
            }
        });
    }

    /**
     * The toggle is the only thing checked. Failing it shows a timed snackbar without retry, so
     * isSnackbarOn stays unchanged.
     */
    private boolean checkData() {
        boolean ret = true;

        if (!isCanale1Selected) {
            this.showSnack(getString(R.string.selezionare_canale), true);
            ret = false;
        }

        return ret;
    }

    /**
     * With shortSnack true, the snackbar lasts LENGTH_LONG and has no action. With false, it stays
     * until the retry action, which calls callWS again and clears isSnackbarOn. Callers set
     * isSnackbarOn themselves after showing the indefinite kind.
     */
    private void showSnack(String message, boolean shortSnack) {
        if (mActivity == null) {
            return;
        }

        CoordinatorLayout coordinatorLayout = mActivity.findViewById(R.id.snackBarCoordinatorLayout);
        String retry = getString(R.string.retry);
        Snackbar snack;

        if (shortSnack) {
            snack = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        }
        else {
            snack = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
            snack.setAction(retry, v ->
            {
                callWS();
                isSnackbarOn = false;
            });
        }

        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
        TextView tv = view.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.white));
        // tv is reused here. The action label gets the white color and the font, and then the
        // message text, already white, gets the same font.
        tv = view.findViewById(com.google.android.material.R.id.snackbar_action);
        tv.setTextColor(getResources().getColor(R.color.white));
        Typeface tf = ResourcesCompat.getFont(mActivity, R.font.lato_regular);
        tv.setTypeface(tf);
        tv = view.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTypeface(tf);
        snack.show();
    }

    /**
     * While an error snackbar is waiting for retry, proceeding is blocked. Otherwise it goes on
     * only when checkData passes.
     */
    private void switchFragment() {
        if (isSnackbarOn) {
            return;
        }

        if (checkData()) {
            updateRicaricaAbbonamento();
        }
    }

    private void switchFragmentBack() {
        if (isSnackbarOn) {
            return;
        }

        ricInt.goToPrevStep();
    }

    /**
     * imgCanale1 becomes visible only on the same path that sets canalePagamentoSelected, and an
     * invisible view receives no taps. So a passed checkData means a channel has been set.
     */
    private void updateRicaricaAbbonamento() {
        mRicarica.setCanalePagamento(canalePagamentoSelected.getNome());
        mRicarica.setClassePagamento(canalePagamentoSelected.getClasse());

        ricInt.goToNextStep(mRicarica);
    }

    /**
     * A plain GET with no query parameters, built with the same 60 s timeouts. The progress dialog
     * shown here is hidden in both callbacks.
     */
    private void callWS() {
        ricInt.showDialog(true);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();
        final Gson gson = new Gson();

        final HttpUrl.Builder httpBuider = HttpUrl.parse(getBaseUrl() + getString(R.string.get_canali_pagamento_method)).newBuilder();
        String url = httpBuider.build().toString();

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ricInt.showDialog(false);
                // OkHttp calls back on its own thread: the snackbar is shown on the UI thread,
                // while the fragment is still attached.
                if (mActivity == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        showSnack(getString(R.string.generic_error), false);
                        isSnackbarOn = true;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ricInt.showDialog(false);

                // Read on OkHttp's thread, because string() does blocking I/O. The HTTP status is
                // not checked.
                final String jsonData = response.body().string();
                if (mActivity == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }

                        // A body that is not JSON, or is empty, takes the error path below.
                        try {
                            mRicaricaCanaliPagamento = gson.fromJson(jsonData, RicaricaCanaliPagamento.class);
                        }
                        catch (JsonSyntaxException ex) {
                            mRicaricaCanaliPagamento = null;
                        }

                        // Three cases end in a retry snackbar: a failed parse or an unsuccessful
                        // reply (showing the server's message), an empty list, and a list with no
                        // matching name.
                        if (mRicaricaCanaliPagamento != null && mRicaricaCanaliPagamento.isSuccess()) {
                            ArrayList<CanalePagamento> arrCanali = mRicaricaCanaliPagamento.getCanaliPagamento();
                            if (arrCanali.size() <= 0) {
                                showSnack(getString(R.string.generic_error), false);
                                isSnackbarOn = true;
                            }
                            else {
                                for (CanalePagamento c : arrCanali) {
                                    String nome = c.getNome();
                                    // Only the received name is lowercased. For example, "AbC"
                                    // becomes "abc". So R.string.nexi_name itself must be
                                    // lowercase to match.
                                    nome = nome.toLowerCase();
                                    // only the Nexi channel is offered
                                    if (!nome.equals(getString(R.string.nexi_name))) continue;
                                    canalePagamentoSelected = c;

                                    // The image path is appended to the base URL as it is, with no
                                    // separator added.
                                    String url = getBaseUrl() + c.getImmagine();
                                    Glide.with(mActivity).load(url).into(imgCanale1);
                                    imgCanale1.setVisibility(View.VISIBLE);
                                    // The first matching channel wins, and any later ones are
                                    // ignored.
                                    break;
                                }

                                if (canalePagamentoSelected == null) {
                                    showSnack(getString(R.string.generic_error), false);
                                    isSnackbarOn = true;
                                }
                            }
                        }
                        else {
                            showSnack(String.valueOf(Html.fromHtml(getResponseError(jsonData))), false);
                            isSnackbarOn = true;
                        }
                    }
                });

            }
        });

    }
}
