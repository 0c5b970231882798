package it.dallania.seta.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An autocomplete field where the back key first hides the keyboard while the suggestion list is
 * open, instead of going straight to the default back handling.
 */
public class StandingAutoCompleteTextView  extends AppCompatAutoCompleteTextView {

    Context fixContext;

    public StandingAutoCompleteTextView(Context context) {
        super(context);
        fixContext = context;
    }


    public StandingAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandingAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Check if the back key was pressed and we are currently showing suggestions
        // If so, hide the keyboard before killing the screen
        if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The back key is consumed only when the keyboard was really hidden; otherwise it
                // falls through, so the screen can still close.
                if (imm.hideSoftInputFromWindow(findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
                    return true;
                }
            }
        }
        // skip the listener for other keys or allow the activity to dismiss if the keyboard isn't showing
        return super.onKeyPreIme(keyCode, event);
    }
}
