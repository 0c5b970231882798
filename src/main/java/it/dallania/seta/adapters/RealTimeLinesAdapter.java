/*
 * Binds real-time departures, one row per line with line number, destination and minutes to
 * arrival, all tinted with the line's colour, and icons loaded through Glide. When a departure is
 * available, the row shows its live minute value. Otherwise it shows a not-available icon and
 * computes the minutes from the device clock to the planned time with
 * calculateDifferenceBetweenHoursInMinutes. The where-is-the-bus icon appears only when the row
 * has a bus number. A corsa-bis image, when present, is shown and gives the occupancy icon a 25dp
 * right margin.
 */
package it.dallania.seta.adapters;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.RecyclerAdapterBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.LineTime;
import it.dallania.seta.viewholders.TimingLineViewHolder;

import java.util.Calendar;

public class RealTimeLinesAdapter extends RecyclerAdapterBase<TimingLineViewHolder, LineTime> {
    public RealTimeLinesAdapter(int itemLayout) {
        super(itemLayout);
    }

    @Override
    protected TimingLineViewHolder makeViewHolder(View v) {
        return new TimingLineViewHolder(v);
    }

    @Override
    protected String getName(LineTime row) {
        if (row == null) return "";
        return row.getN_linea();
    }

    @Override
    protected String getDesc(LineTime row) {
        if (row == null) return "";
        return row.getDestinazione();
    }

    @Override
    protected int getImgDrawable(LineTime row) {
        if (row == null) return 0;
        return R.drawable.circle_urbano;
    }

    @Override
    protected boolean isChecked(LineTime row) {
        if (row == null) return false;
        return row.isDisponibile();
    }

    /**
     * Returns true only when the arrival value has at least two characters; a null row or a null
     * or one-character value counts as incomplete.
     */
    private boolean isComplete(LineTime row) {
        if (row == null) return false;
        if (row.getMin_all_arrivo_val() == null || row.getMin_all_arrivo_val().length() <= 1) {
            return false;
        } else if (row.getMin_all_arrivo_val() == null || row.getMin_all_arrivo_val().length() <= 1) {
            return false;
        } else {
            return true;
        }
    }

    String getTime(LineTime row) {
        return row.getMin_all_arrivo_val();
    }

    String getPianificato(LineTime row) {
        return row.getPianificato();
    }

    // Minutes from present_summary to planned_summary, both "H:mm"; "nd" if the planned time is malformed
    String calculateDifferenceBetweenHoursInMinutes(String planned_summary, String present_summary) {
        // Splitting "14:50" on ":" gives two parts. Any other shape, such as "14" or "14:50:00",
        // returns "nd". Non-numeric parts make Integer.valueOf throw NumberFormatException.
        String planned_sub[] = planned_summary.split(":");

        if (planned_sub.length == 2) {
            String planned_sub_hour = planned_sub[0];
            String planned_sub_minute = planned_sub[1];

            String present_sub[] = present_summary.split(":");
            String presend_sub_hour = present_sub[0];
            String presend_sub_minute = present_sub[1];

            // Within the same hour, planned 14:55 against now 14:50 gives "5", and planned 14:45
            // gives max(0, -5), which is "0".
            if (planned_sub_hour.equals(presend_sub_hour)) {
                // Within the same hour a planned time already past gives "0", as across hours.
                return Math.max(0, Integer.valueOf(planned_sub_minute) - Integer.valueOf(presend_sub_minute)) + "";
            } else {
                int planned_hour = Integer.valueOf(planned_sub_hour);
                int present_hour = Integer.valueOf(presend_sub_hour);

                int planned_min = Integer.valueOf(planned_sub_minute);
                int present_min = Integer.valueOf(presend_sub_minute);

                // Planned 15:10, now 14:50: 1*60 - 50 + 10 = 20. Past midnight, planned 0:10
                // against now 23:50 gives -1420, taken as the next day: -1420 + 24*60 = 20.
                int total = ((planned_hour - present_hour) * 60) - present_min + planned_min;
                // Only gaps more negative than -12 hours are treated as crossing midnight. Planned
                // 13:40 against now 14:10 gives -60 - 10 + 40 = -30, which stays negative.
                if (total < -12 * 60) total += 24 * 60;

                // A negative total is detected by its minus sign and shown as "0", matching the
                // same-hour branch.
                if ((total + "").contains("-")) {
                    return "0";
                } else {
                    return total + "";
                }
            }
        } else {
            return "nd";
        }
    }

    @Override
    public void onBindViewHolder(TimingLineViewHolder holder, int position) {
        LineTime row = get(position);
        int imgDrawable = getImgDrawable(row);
        String name = getName(row);
        String desc = getDesc(row);
        boolean selected = isChecked(row);
        boolean isComplete = isComplete(row);
        String time = getTime(row);
        String pianificato = getPianificato(row);

        // Color.parseColor needs the leading "#", so getColore must return bare hex: "1A2B3C"
        // becomes "#1A2B3C". The colour is set on every bind, which overwrites the colour of an
        // earlier row in a recycled holder.
        holder.name.setTextColor(Color.parseColor("#" + row.getColore()));
        holder.desc.setTextColor(Color.parseColor("#" + row.getColore()));
        holder.time.setTextColor(Color.parseColor("#" + row.getColore()));

        ViewHelper.text(holder.name, name);
        ViewHelper.text(holder.desc, desc);
        ViewHelper.tag(holder.icon_where_is_the_bus, position);

        Glide.with(holder.itemView.getContext())
                .load(row.getIcona_pallino_linea())
                .into((ImageView) holder.icon);

        Glide.with(holder.itemView.getContext())
                .load(row.getIcona_non_disponibile())
                .into((ImageView) holder.icon_not_available);

        ViewHelper.click(holder.itemView, itemClickListener);
        ViewHelper.click(holder.icon, iconClickListener);
        ViewHelper.click(holder.icon_where_is_the_bus, whereIsTheBusListener);

        // Visibility is set in both branches because holders are recycled. INVISIBLE keeps the
        // icon's space in the layout, so the row does not shift.
        if (row.getNum_bus() == null || row.getNum_bus().equals("")) {
            holder.icon_where_is_the_bus.setVisibility(View.INVISIBLE);
        } else {
            holder.icon_where_is_the_bus.setVisibility(View.VISIBLE);
        }

        // Live rows show the arrival value as it is. Rows that are not available show a minute
        // count computed from the planned time.
        if (row.isDisponibile()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon_not_available.setVisibility(View.INVISIBLE);
            ViewHelper.text(holder.time, time);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.icon_not_available.setVisibility(View.VISIBLE);

            Calendar calendar = Calendar.getInstance();
            // "H:mm" as pianificato, so 9:05 becomes "9:05".
            String present_summary = calendar.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
            Log.e("nowhour", present_summary);

            // An exact text match with the clock, both "9:05" for example, shows "0" directly.
            // Otherwise the helper returns minutes or "nd".
            if (pianificato.equals(present_summary)) {
                ViewHelper.text(holder.time, "0");
            } else {
                ViewHelper.text(holder.time, calculateDifferenceBetweenHoursInMinutes(pianificato, present_summary));
            }
        }
        // The occupancy and corsa-bis views are optional in the layout, so each is checked for
        // null before use.
        if (holder.icon_occupancy != null) {
            Glide.with(holder.itemView.getContext())
                    .load(row.getIcona_occupancy_status())
                    .into((ImageView) holder.icon_occupancy);
        }
        if (holder.icon_corsa_bis != null) {
            if (row.getCorsa_bis() != null) {
                holder.icon_corsa_bis.setVisibility(View.VISIBLE);

                // 25dp becomes 25 × densityDpi / 160 pixels, for example 75 at 480 dpi, and this
                // value is set as the occupancy icon's right margin.
                int convertedPixels = (int) convertDpToPixel(25f);
                setMargins(holder.icon_occupancy, 0, 0, convertedPixels, 0);

                Glide.with(holder.itemView.getContext()).load(row.getCorsa_bis()).into((ImageView) holder.icon_corsa_bis);
            } else {
                // The margin is reset to zero so that a recycled holder which showed a corsa-bis
                // image does not keep the shifted occupancy icon.
                setMargins(holder.icon_occupancy, 0, 0, 0, 0);
                holder.icon_corsa_bis.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setMargins(View v, int l, int t, int r, int b) {
        // Only views whose layout params carry margins are changed; other views are left as they
        // are. requestLayout makes the new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public static float convertDpToPixel(float dp) {
        // Uses the system display metrics, so no view or context is needed. At 420 dpi, 25dp gives
        // 25 × 2.625 = 65.625, which rounds to 66.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

}
