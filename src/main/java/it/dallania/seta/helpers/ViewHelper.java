/*
 * Static helpers that set text, images, check state, visibility, enablement and listeners on
 * Android views while tolerating nulls and wrong widget types. Each single-view helper checks for
 * null or uses an instanceof test, which also rejects null, and otherwise does nothing, so lookups
 * that may find no view can be passed directly. Overloads taking a resource id resolve it through
 * the view's own context, or one supplied, and then delegate to the String or Drawable form. The
 * varargs forms apply the single-view helper to each element.
 */
package it.dallania.seta.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHelper {

    /**
     * A null view gives a null context, which the id-based helpers treat as "do nothing".
     */
    private static Context getContext(View view)
    {
        if(view == null)
            return null;
        return view.getContext();
    }

    /**
     * Returns before getString, so a view without a context never triggers a resource lookup.
     */
    public static void text(View view, int textId, Context context) {

        if(context == null) return;

        text(view, context.getString(textId));
    }

    public static void text(View view, int textId) {

        text(view, textId, getContext(view));
    }

    public static void text(View view, String text) {

        if (view instanceof TextView)
        {
            ((TextView)view).setText(text);
        }
    }

    public static void text(View view, Spanned text) {

        if (view instanceof TextView)
        {
            ((TextView)view).setText(text);
        }
    }

    /**
     * The instanceof check comes before parsing, so a view that is not a TextView skips the HTML
     * parse.
     */
    public static void html(View view, String html)
    {
        if (view instanceof TextView)
        {
            // This two-argument overload needs API 24.
            Spanned text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            text(view, text);
        }
    }


    public static void hint(View view, String hint) {

        if (view instanceof TextView)
        {
            ((TextView)view).setHint(hint);
        }
    }

    /**
     * The context is checked before getString so the resource lookup cannot fail on a detached
     * null.
     */
    public static void hint(View view, int hintId) {

        if (view == null) return;

        if(getContext(view) == null) return;

        hint(view, getContext(view).getString(hintId));
    }

    public static void unCheck(View view) {

        if (view instanceof CheckBox)
        {
            ((CheckBox)view).setChecked(false);
        }
    }

    public static void check(View view) {

        if (view instanceof CheckBox)
        {
            ((CheckBox)view).setChecked(true);
        }
    }

    public static void checkChange(View view, CompoundButton.OnCheckedChangeListener listener) {

        if (view instanceof CheckBox)
        {
            ((CheckBox)view).setOnCheckedChangeListener(listener);
        }
    }

    public static void enable(View view) {

        if (view == null) return;
        view.setEnabled(true);
    }

    public static void disable(View view) {

        if (view == null) return;
        view.setEnabled(false);
    }

    /**
     * A null array returns at once, and null elements are skipped by the single-view form.
     */
    public static void disable(View... views) {

        if (views == null) return;

        for (View v : views) {
            disable(v);
        }
    }

    public static void enable(View... views) {

        if (views == null) return;

        for (View v : views) {
            enable(v);
        }
    }

    public static void activate(View view) {

        if (view == null) return;
        view.setActivated(true);
    }

    public static void deActivate(View view) {

        if (view == null) return;
        view.setActivated(false);
    }

    /**
     * The array itself must be non-null here, unlike in enable, disable, show and hide, which
     * return on a null array.
     */
    public static void activate(View... views) {

        for (View v : views) {
            activate(v);
        }
    }

    public static void deActivate(View... views) {

        for (View v : views) {
            deActivate(v);
        }
    }

    /**
     * Only ImageViews are scaled; any other view is left unchanged.
     */
    public static void scale(View view, float valX, float valY) {

        if (view instanceof ImageView)
        {
            view.setScaleX(valX);
            view.setScaleY(valY);
        }
    }

    public static void tag(View view, Object tag) {

        if (view == null) return;
        view.setTag(tag);
    }

    public static void bitmap(View view, Bitmap bitmap) {

        if (view instanceof ImageView)
        {
            ((ImageView)view).setImageBitmap(bitmap);
        }
    }

    public static void image(View image, Drawable draw) {

        if (image instanceof ImageView)
        {
            ((ImageView)image).setImageDrawable(draw);
        }
    }

    /**
     * Id 0 sets a transparent ColorDrawable, which blanks the image. Any other id is loaded with
     * the context's theme, so themed attributes in the drawable resolve.
     */
    public static void image(View view, int drawableId, Context context) {

        if(context == null) return;

        Drawable draw;
        if(drawableId == 0)
        {
            draw = new ColorDrawable(Color.TRANSPARENT);
        }
        else {
            draw = context.getResources().getDrawable(drawableId, context.getTheme());
        }
        image(view, draw);
    }

    public static void image(View view, int drawableId) {

        image(view, drawableId, getContext(view));
    }

    public static void focusable(View view, boolean isFocusable) {

        if (view == null) return;
        view.setFocusable(isFocusable);
    }

    public static void show(View view) {

        if (view == null) return;
        view.setVisibility(View.VISIBLE);
    }

    public static void show(View... views) {

        if (views == null) return;

        for (View v : views) {
            show(v);
        }
    }

    /**
     * GONE removes the view from layout as well as hiding it, while show puts it back with
     * VISIBLE.
     */
    public static void hide(View view) {

        if (view == null) return;
        view.setVisibility(View.GONE);
    }

    public static void hide(View... views) {

        if (views == null) return;

        for (View v : views) {
            hide(v);
        }
    }

    /**
     * The value is passed as is, so it means a percentage only while the bar keeps ProgressBar's
     * default maximum of 100.
     */
    public static void progress(View view, int percent) {

        if (view instanceof ProgressBar)
        {
            ((ProgressBar)view).setProgress(percent);
        }
    }

    public static void click(View view, View.OnClickListener listener) {

        if (view == null) return;
        view.setOnClickListener(listener);
    }

    public static void longClick(View view, View.OnLongClickListener listener) {

        if (view == null) return;
        view.setOnLongClickListener(listener);
    }

    /**
     * Adds a watcher rather than replacing one, so calling this twice on the same view registers
     * two watchers.
     */
    public static void textChanged(View view, TextWatcher watcher) {

        if (view instanceof TextView)
        {
            ((TextView)view).addTextChangedListener(watcher);
        }
    }

    public static void alpha(View view, float alpha) {
        if (view == null) return;
        view.setAlpha(alpha);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread, and the runnable runs on that same thread.
     */
    public static void delay(long millis, Runnable runnable) {

        new Handler().postDelayed(runnable, millis);
    }
}
