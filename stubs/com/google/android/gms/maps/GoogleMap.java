// Stands in for the Google Maps SDK map view (a renderer): a plain stand-in that lays out one labelled dot per marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final ViewGroup view;
    private OnMarkerClickListener listener;

    GoogleMap(Context context) {
        view = new ViewGroup(context) {
            /** Markers are placed linearly between the smallest and largest latitude and longitude shown, north up. */
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
                for (int i = 0; i < getChildCount(); i++) {
                    LatLng p = ((Marker) getChildAt(i).getTag()).getPosition();
                    minLat = Math.min(minLat, p.latitude);
                    maxLat = Math.max(maxLat, p.latitude);
                    minLng = Math.min(minLng, p.longitude);
                    maxLng = Math.max(maxLng, p.longitude);
                }
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    LatLng p = ((Marker) child.getTag()).getPosition();
                    int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                    int x = (int) ((r - l - w) * (maxLng > minLng ? (p.longitude - minLng) / (maxLng - minLng) : 0.5));
                    int y = (int) ((b - t - h) * (maxLat > minLat ? (maxLat - p.latitude) / (maxLat - minLat) : 0.5));
                    child.layout(x, y, x + w, y + h);
                }
            }

            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
            }
        };
        // A plain background with no map tiles or camera, unlike the library's map.
        view.setBackgroundColor(Color.rgb(229, 227, 223));
    }

    /** A marker is a dot with its title; touching it calls the marker click listener. */
    public Marker addMarker(MarkerOptions options) {
        TextView dot = new TextView(view.getContext());
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.getPaint().setColor(Color.RED);
        shape.setIntrinsicWidth(24);
        shape.setIntrinsicHeight(24);
        dot.setCompoundDrawablesWithIntrinsicBounds(shape, null, null, null);
        dot.setText(options.getTitle());
        final Marker marker = new Marker(options.getPosition());
        dot.setTag(marker);
        dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // The listener's return value is ignored here; in the library, false lets the
                    // map centre on the marker and open its info window.
                    listener.onMarkerClick(marker);
                }
            }
        });
        view.addView(dot);
        return marker;
    }

    public void clear() {
        view.removeAllViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.listener = listener;
    }
}
