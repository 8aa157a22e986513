// Stand-in for Google Play services maps' MapView (not served for the support library): a plain
// view that draws its GoogleMap's markers on a colour per map type, passes taps and long presses to
// the map and shows a "my location" button when that layer and button are enabled.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

/**
 * Paints a flat colour for the map type instead of tiles, and draws each marker as its own bitmap
 * or as a hue-tinted dot instead of Play services' pin icons; before passing a tap to GoogleMap,
 * it checks the shown info window first and then the markers.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Button myLocationButton;
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        myLocationButton = new Button(context);
        myLocationButton.setText("My location");
        myLocationButton.setVisibility(GONE);
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMyLocationButton();
            }
        });
        addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker shown = map.getInfoWindowMarker();
                boolean onInfoWindow = shown != null && infoWindow(shown).contains(e.getX(), e.getY());
                map.onTap(e.getX(), e.getY(), onInfoWindow ? null : markerAt(e.getX(), e.getY()), onInfoWindow);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongPress(e.getX(), e.getY());
            }
        });
    }

    /** Nothing to restore: the map exists from the view's creation. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Empty, like onCreate. The Play services MapView needs each lifecycle call of its host
     * forwarded to it, but this stub offers only these two calls and works without either.
     */
    public void onResume() {
    }

    /** The map is handed over on the main thread once the caller's current work is done. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                map.postCameraIdle();
            }
        });
    }

    void onMapChanged() {
        myLocationButton.setVisibility(map.isMyLocationEnabled() && map.getUiSettings().isMyLocationButtonEnabled() ? VISIBLE : GONE);
        invalidate();
    }

    private float markerRadius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    private Marker markerAt(float x, float y) {
        Marker hit = null;
        for (Marker marker : map.getMarkers()) {
            float[] p = map.toScreen(marker.getPosition());
            if (Math.hypot(p[0] - x, p[1] - y) <= 2 * markerRadius()) {
                hit = marker;
            }
        }
        return hit;
    }

    private String infoWindowText(Marker marker) {
        return marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle();
    }

    /** Where the marker's info window shows: a box with its title and snippet above it. */
    private RectF infoWindow(Marker marker) {
        float r = markerRadius();
        float[] p = map.toScreen(marker.getPosition());
        paint.setTextSize(2 * r);
        float w = paint.measureText(infoWindowText(marker)) + r;
        return new RectF(p[0] - w / 2, p[1] - 5 * r, p[0] + w / 2, p[1] - 1.5f * r);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] colors = {Color.LTGRAY, Color.rgb(232, 229, 216), Color.rgb(46, 74, 46), Color.rgb(214, 200, 160), Color.rgb(46, 74, 46)};
        canvas.drawColor(colors[Math.max(0, Math.min(colors.length - 1, map.getMapType()))]);
        float r = markerRadius();
        for (Marker marker : map.getMarkers()) {
            float[] p = map.toScreen(marker.getPosition());
            Bitmap icon = marker.getIconBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight() / 2f, null);
            } else {
                paint.setColor(Color.HSVToColor(new float[]{marker.getIconHue(), 1f, 0.9f}));
                canvas.drawCircle(p[0], p[1], r, paint);
            }
        }
        Marker shown = map.getInfoWindowMarker();
        if (shown != null) {
            RectF box = infoWindow(shown);
            paint.setColor(Color.WHITE);
            canvas.drawRect(box, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(infoWindowText(shown), box.left + r / 2, box.bottom - r, paint);
        }
    }
}
