/*
 * Lets the user pick one contract from a list fetched over HTTP and copies its details into the
 * shared RicaricaAbbonamento before moving to the next step. When the view is ready, the fragment
 * reads the recharge object from the host activity and wires the buttons and the list. It then
 * sends an asynchronous GET with the card id and number and parses the JSON reply on the UI thread
 * into the list that backs the adapter. Row taps set the selected contract, and forward and back
 * navigation go through the interface given to newInstance. Both directions are blocked while an
 * error snackbar with a retry action is showing.
 */
package it.dallania.seta.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import it.dallania.seta.R;
import it.dallania.seta.activities.RicaricaAbbonamentoStepsActivity;
import it.dallania.seta.adapters.TipoAbbonamentiAdapter;
import it.dallania.seta.helpers.RecyclerTouchListener;
import it.dallania.seta.model.Contratto;
import it.dallania.seta.model.RicaricaAbbonamento;
import it.dallania.seta.model.RicaricaContratto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RicaricaStep3TipoFragment extends RicaricaStepFragmentBase
{
    View mView;
    RicaricaAbbonamento mRicarica;
    RicaricaContratto mRicaricaContratto;
    ImageButton btnIndietro;
    ImageButton btnProcedi;
    TextView txtButtonIndietro;
    TextView txtButtonProcedi;
    /**
     * Static, so every instance shares whichever interface the latest newInstance call stored; the
     * progress dialog and both navigation calls go through it.
     */
    static RicaricaAbbonamentoInterface ricInt;
    /**
     * Set in onAttach only when the host is the steps activity and cleared in onDetach; the
     * network callbacks and showSnack check it for null before touching the UI.
     */
    protected RicaricaAbbonamentoStepsActivity mActivity;
    /**
     * Starts empty and is replaced by the parsed result on each successful response, so row
     * positions always index the current reply.
     */
    ArrayList<Contratto> contratti = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private TipoAbbonamentiAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Stays null until a row is tapped; checkData refuses to proceed while it is null.
     */
    Contratto mContractSelected = null;
    /**
     * Set whenever a persistent error snackbar is shown and cleared by its retry action; while
     * true, switchFragment and switchFragmentBack return without doing anything.
     */
    boolean isSnackbarOn = false;

    public static RicaricaStep3TipoFragment newInstance(RicaricaAbbonamentoInterface ric)
    {
        // Stored both in the static field and on the instance via setFragmentInterface.
        ricInt = ric;
        RicaricaStep3TipoFragment fragment = new RicaricaStep3TipoFragment();
        fragment.setFragmentInterface(ric);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_ricarica_step3_tipo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // If the host is not the steps activity, nothing is wired and no request is sent, so the
        // screen stays inert.
        if (mActivity == null)
            return;

        mView = view;
        mRicarica = mActivity.getRicaricaAbbonamento();
        // Pan mode moves the window instead of resizing it when the soft keyboard opens.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        findViews();
        setListener();

        // RecyclerView
        mLayoutManager = new LinearLayoutManager(mActivity);
        // Only the layout manager is set here; the adapter is attached once the response arrives.
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Runs after mRicarica is read, because the request is built from its card id and number.
        callWS();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof RicaricaAbbonamentoStepsActivity)
            mActivity = (RicaricaAbbonamentoStepsActivity) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }

    private void findViews()
    {
        btnIndietro = mView.findViewById(R.id.btnBack);
        txtButtonIndietro = mView.findViewById(R.id.txtBack);
        btnProcedi = mView.findViewById(R.id.btnProcedi);
        txtButtonProcedi = mView.findViewById(R.id.txtProcedi);

        mRecyclerView = mView.findViewById(R.id.rvTipoAbbonamenti);
    }

    private void setListener()
    {
        btnIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragmentBack();
            }
        });

        txtButtonIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragmentBack();
            }
        });

        btnProcedi.setOnClickListener(view -> switchFragment());

        txtButtonProcedi.setOnClickListener(new View.OnClickListener() {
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

        // The listener reports the tapped row's position to the lambda below.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mActivity, mRecyclerView,
                (view, position) -> {
                    // Positions index contratti, which is the same list handed to the adapter, so a
                    // tap maps to the contract shown in that row.
                    mContractSelected = contratti.get(position);
                    // notifyDataSetChanged rebinds every row after the new selected position is
                    // passed to the adapter.
                    mAdapter.setSelectedPositionItem(position);
                    mAdapter.notifyDataSetChanged();
                }));
    }

    private void callWS()
    {
        // The dialog opened here is closed in both callbacks, but only if the fragment is still
        // attached when they run.
        if (ricInt != null)
            ricInt.showDialog(true);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write each get 60000 ms; a fresh client with these limits is built on
        // every call, including retries.
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();

        final Gson gson = new Gson();

        HttpUrl url;

        // preparo la request
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl() + getString(R.string.seleziona_tipo_method)).newBuilder();
        // The card id is sent as its decimal string; addQueryParameter percent-encodes both
        // values.
        urlBuilder.addQueryParameter(getString(R.string.seleziona_tipo_parameter_card_id), String.valueOf(mRicarica.getIdTessera()));
        urlBuilder.addQueryParameter(getString(R.string.seleziona_tipo_parameter_card_number), mRicarica.getNumeroTessera());
        url = urlBuilder.build();

        Request request = new Request.Builder().url(url.toString()).build();

        // lancio la richiesta
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, final IOException e)
            {
                // A failure that arrives after detach is dropped, since there is no activity to
                // post to.
                if (mActivity == null)
                    return;

                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again inside the runnable because the fragment can be removed
                        // between posting and running.
                        if (!isAdded())
                            return;

                        if (ricInt != null)
                            ricInt.showDialog(false);
                        // A long message shows a persistent snackbar with a retry action, and the
                        // flag then blocks navigation until retry is pressed.
                        showSnack(getString(R.string.generic_error), false);
                        isSnackbarOn = true;
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException
            {
                if (!isAdded() || mActivity == null)
                {
                    // Closing the response releases the connection when the result can no longer
                    // be shown.
                    response.close();
                    return;
                }

                // The body is read here on the background thread; string() consumes it, so only
                // this copy is available later.
                final String responseData = response.body().string();
                Log.d("RESPONSE_ELENCO_CONTRATTI", responseData);

                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isAdded())
                            return;

                        if (mActivity == null)
                            return;

                        if (ricInt != null)
                            ricInt.showDialog(false);

                        try
                        {
                            // Malformed JSON makes fromJson throw, which the catch below handles;
                            // Gson returns null for empty input, which takes the else branch.
                            mRicaricaContratto = gson.fromJson(responseData, RicaricaContratto.class);
                            if (mRicaricaContratto != null && mRicaricaContratto.getResult() != null)
                            {
                                // contratti and the adapter are replaced together so tap positions
                                // keep matching the displayed rows.
                                contratti = mRicaricaContratto.getResult();
                                if (mAdapter != null)
                                    mAdapter = null;

                                // The adapter receives the same list object as contratti, so a
                                // position from a tap indexes both.
                                mAdapter = new TipoAbbonamentiAdapter(contratti);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                            else
                            {
                                // A reply that parsed but has no result is treated like a network
                                // failure, with the same retry snackbar.
                                showSnack(getString(R.string.generic_error), false);
                                isSnackbarOn = true;
                            }
                        }
                        catch (Exception ex)
                        {
                            Log.e("RicaricaStep3", "Errore parsing JSON: " + ex.getMessage());
                            showSnack(getString(R.string.generic_error), false);
                            isSnackbarOn = true;
                        }
                    }
                });
            }
        });
    }

    private boolean checkData()
    {
        if (mContractSelected == null)
        {
            // This short snackbar has no action and leaves isSnackbarOn unchanged, so the user can
            // pick a row and press forward again.
            showSnack(getString(R.string.selezionare_tipologia), true);
            return false;
        }
        return true;
    }

    private void showSnack(String message, boolean shortSnack)
    {
        if (mActivity == null)
            return;

        CoordinatorLayout coordinatorLayout = mActivity.findViewById(R.id.snackBarCoordinatorLayout);
        String retry = getString(R.string.retry);

        // With shortSnack true the message lasts LENGTH_LONG without an action; with false it is
        // replaced by an indefinite snackbar whose retry action reissues the request.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        if (shortSnack == false)
        {
            snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(retry, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            callWS();
                            // If the retried request fails again, its callback sets the flag back
                            // to true.
                            isSnackbarOn = false;
                        }
                    });
        }

        View sbView = snackbar.getView();
        // The same background colour, white text and Lato font are applied to both kinds of
        // snackbar.
        sbView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_background));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));

        TextView actionTextView = sbView.findViewById(R.id.snackbar_action);
        actionTextView.setTextColor(getResources().getColor(R.color.white));

        Typeface typeface = ResourcesCompat.getFont(mActivity, R.font.lato_regular);
        textView.setTypeface(typeface);
        actionTextView.setTypeface(typeface);

        snackbar.show();
    }

    private void switchFragment()
    {
        // Forward navigation is ignored while an error snackbar waits for retry.
        if (isSnackbarOn == true)
            return;

        if (checkData())
            updateRicaricaAbbonamento();
    }

    private void switchFragmentBack()
    {
        if (isSnackbarOn == true)
            return;

        // Back navigation is likewise blocked by the flag and otherwise delegates to the static
        // interface.
        ricInt.goToPrevStep();
    }

    private void updateRicaricaAbbonamento()
    {
        // Copies seven fields from the chosen contract into the shared recharge object, then
        // passes that same object to the next step.
        mRicarica.setIdTitolo(mContractSelected.getIdContratto());
        mRicarica.setTipologiaAbbonamento(mContractSelected.getTipo());
        mRicarica.setDescrizioneAbbonamento(mContractSelected.getNomeContratto());
        mRicarica.setImportoAbbonamento(mContractSelected.getImporto());
        mRicarica.setCommissioneAbbonamento(mContractSelected.getCommissione());
        mRicarica.setOrigineAbbonamento(mContractSelected.getOrigine());
        mRicarica.setDestinazioneAbbonamento(mContractSelected.getDestinazione());

        ricInt.goToNextStep(mRicarica);
    }
}
