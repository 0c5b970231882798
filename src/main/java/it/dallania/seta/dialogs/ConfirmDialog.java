/*
 * Shows a confirmation dialog with a title and a body and reports the user's choice through
 * optional callbacks that run once the dialog is dismissed. The constructor inflates the layout,
 * looks up the views, wires the two buttons and fills in the texts. The positive button sets a
 * result flag before dismissing. The overridden dismiss reads that flag to choose between the
 * positive and negative callback. abort clears both callbacks first, so closing that way runs
 * neither.
 */
package it.dallania.seta.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import it.dallania.seta.R;
import it.dallania.seta.helpers.ViewHelper;

public class ConfirmDialog extends Dialog {

    private Button mPositive;
    private Button mNegative;
    private TextView mSummary;
    private Runnable mPositiveListener;
    private Runnable mNegativeListener;
    private String mTitleString;
    private String mSummaryString;
    /**
     * Only positiveClick sets this to true, so every other dismissal, including abort, is treated
     * as negative when dismiss picks a callback.
     */
    private boolean mPositiveResult = false;
    private TextView mTitle;

    public ConfirmDialog(Context ctx, String title, String body) {
        super(ctx, R.style.AppDialog);
        setContentView(R.layout.dialog_confirm);

        mSummaryString = body;
        mTitleString = title;

        // findViews must run after setContentView and before the next two calls, since both use
        // the view fields it fills.
        findViews();
        setListeners();
        updateViews();

    }

    private void updateViews() {
        ViewHelper.text(mSummary, mSummaryString);
        ViewHelper.text(mTitle, mTitleString);
        // The positive button always shows the delete label, whatever title and body were passed
        // in.
        ViewHelper.text(mPositive, R.string.delete);
        ViewHelper.text(mNegative, R.string.cancel);
        // The back key and outside touches do not close the dialog, so only the two buttons or
        // abort end it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setListeners() {
        ViewHelper.click(mPositive, view -> positiveClick());
        ViewHelper.click(mNegative, view -> negativeClick());
    }

    private void findViews() {
        mSummary = (TextView) findViewById(R.id.summary);
        mTitle = (TextView) findViewById(R.id.title);
        mPositive = (Button) findViewById(R.id.positive);
        mNegative = (Button) findViewById(R.id.negative);
    }

    void positiveClick() {
        // The flag must be set before dismiss, because dismiss reads it to choose the callback.
        mPositiveResult = true;
        dismiss();
    }

    void negativeClick() {
        dismiss();
    }

    public boolean isPositiveResult() {
        return mPositiveResult;
    }

    /**
     * Returns the dialog so this call can be chained with the negative setter.
     */
    public ConfirmDialog setOnPositiveListener(Runnable job) {
        mPositiveListener = job;
        return this;
    }

    public ConfirmDialog setOnNegativeListener(Runnable job) {
        mNegativeListener = job;
        return this;
    }

    @Override
    public void dismiss() {
        // The window is closed first, and only then does the chosen callback run.
        super.dismiss();
        if (isPositiveResult()) {
            if (mPositiveListener != null)
                mPositiveListener.run();
        } else {
            if (mNegativeListener != null)
                mNegativeListener.run();
        }
    }

    public void abort() {
        setOnNegativeListener(null);
        setOnPositiveListener(null);
        dismiss();
    }
}
