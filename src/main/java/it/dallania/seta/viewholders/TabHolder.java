/*
 * Pairs a tab's text and background views and switches them between active and inactive looks;
 * isActive reads the text view's activated flag.
 */
package it.dallania.seta.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import it.dallania.seta.R;
import it.dallania.seta.helpers.ViewHelper;

public class TabHolder {

    private View text;
    private View bg;

    public TabHolder(View text, View bg) {
        this.text = text;
        this.bg = bg;
    }

    public void setActive(boolean active) {
        if (active) {
            ViewHelper.activate(text, bg);
        } else {
            ViewHelper.deActivate(text, bg);
        }
    }
    /**
     * Sets the background alpha to 1 or 0 and recolors the text without touching the activated
     * flag, so isActive ignores this call.
     */
    public void setActiveRicaricaAbbonamenti(boolean active, Context ctx) {
      TextView textView = (TextView)text;
        if (active) {
            bg.setAlpha(1);
            textView.setTextColor(ctx.getResources().getColor(R.color.white));
        } else {
            bg.setAlpha(0);
            textView.setTextColor(ctx.getResources().getColor(R.color.settings_gray));
        }
    }

    public boolean isActive() {
        if (text == null) return false;
        return text.isActivated();
    }
}
