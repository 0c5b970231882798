/*
 * Part of the maps stand-in: what a SupportMapFragment shows in place of Google's map, which has no
 * renderer here. A plain map area: a solid background, each polyline as a line, each visible marker
 * as a solid dot with its title, placed by the in-memory map's projection of its camera
 * (ShadowGoogleMap.toScreen). No tiles, gestures or icons.
 */
package standin.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.HashMap;
import java.util.Map;

final class MapArea extends View {

    /** Dot colours, one an icon in the order the icons first show: kinds of place tell apart. */
    private static final int[] DOTS = {0xFFC62828, 0xFF1565C0, 0xFF2E7D32, 0xFF6A1B9A, 0xFFEF6C00};

    private final Map<Object, Integer> dotOfIcon = new HashMap<>();

    private final ShadowSupportMapFragment fragment;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapArea(Context context, ShadowSupportMapFragment fragment) {
        super(context);
        this.fragment = fragment;
        setBackgroundColor(0xFFE6EDDD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fragment.map == null)
            return;
        ShadowGoogleMap map = ShadowGoogleMap.of(fragment.map);
        float dp = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(4 * dp);
        for (Polyline line : map.getPolylines()) {
            paint.setColor(line.getColor());
            float[] from = null;
            for (LatLng point : line.getPoints()) {
                float[] to = map.toScreen(point);
                if (from != null)
                    canvas.drawLine(from[0], from[1], to[0], to[1], paint);
                from = to;
            }
        }
        paint.setTextSize(12 * dp);
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible())
                continue;
            float[] at = map.toScreen(marker.getPosition());
            Object icon = ShadowBitmapDescriptorFactory.source(ShadowMarker.of(marker).getIcon());
            paint.setColor(DOTS[dotOfIcon.computeIfAbsent(icon, i -> dotOfIcon.size()) % DOTS.length]);
            canvas.drawCircle(at[0], at[1], 6 * dp, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), at[0] + 9 * dp, at[1] + 4 * dp, paint);
            }
        }
    }
}
