// Stand-in for Google Maps' GoogleMap (the real one draws Google's tiles): keeps markers, camera,
// UI settings, map type and listeners; camera moves end in "camera idle" as on the real map.
// moveCamera jumps at once and fires idle on the next main-looper turn; animateCamera reaches its
// target after its duration (0 ms when none is given, so idling the looper finishes it) and then
// calls the CancelableCallback and fires idle; a new move cancels a running animation.
// A tapped marker shows its info window (from the InfoWindowAdapter, or title and snippet) as a
// child view of the MapView; clicking that view fires OnInfoWindowClickListener.
// Test accessors (the map has no touch surface here), used as a user would touch the map:
// getMarkers(), performMarkerClick(Marker), performCameraDrag(LatLng).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /** Zoom limits of the normal map type. */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** @return true if the click is consumed; otherwise the info window opens and the camera centres on the marker */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole info window, or null to use getInfoContents in the default frame. */
        View getInfoWindow(Marker marker);

        /** The contents of the default frame, or null for the default title and snippet. */
        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition =
            CameraPosition.builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private CameraAnimation animation;

    private final Runnable fireCameraIdle = new Runnable() {
        @Override
        public void run() {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * This stub never checks the calling thread, unlike the real map, which throws
     * IllegalStateException when called off the main thread.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes all markers and the open info window. */
    public void clear() {
        markers.clear();
        hideInfoWindow();
    }

    /** Where the camera is now; during an animation, the point it has reached. */
    public CameraPosition getCameraPosition() {
        return animation != null ? animation.current() : cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(resolve(update));
        cameraStopped();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The real map throws IllegalArgumentException unless durationMs is strictly positive; this
     * stub accepts 0 or less, and its one-argument overload passes 0.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        handler.removeCallbacks(fireCameraIdle);
        animation = new CameraAnimation(cameraPosition, clamp(resolve(update)), durationMs, callback);
        handler.postDelayed(animation, durationMs);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Only stored here; the real map throws SecurityException when location permission has not
     * been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Test accessor: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Test accessor: a tap on the marker, handled as the real map does. */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        showInfoWindow(marker);
        animateCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.builder(getCameraPosition()).target(marker.getPosition()).build()));
    }

    /** Test accessor: the user drags the map until its centre is at target (zoom and bearing kept). */
    public void performCameraDrag(LatLng target) {
        cancelAnimation();
        setCamera(CameraPosition.builder(cameraPosition).target(target).build());
        cameraStopped();
    }

    /** Called by MapView.onDestroy: nothing more is delivered. */
    void destroy() {
        handler.removeCallbacksAndMessages(null);
        animation = null;
    }

    /** Restores a camera kept by MapView.onSaveInstanceState. */
    void restoreCamera(CameraPosition position) {
        setCamera(position);
    }

    private CameraPosition resolve(CameraUpdate update) {
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (width == 0 || height == 0) {
            // Not laid out yet (the real map throws here for bounds): assume the whole screen.
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return update.resolve(width, height, metrics.density);
    }

    private void setCamera(CameraPosition position) {
        cameraPosition = clamp(position);
    }

    private static CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        float bearing = ((position.bearing % 360f) + 360f) % 360f;
        return CameraPosition.builder(position).zoom(zoom).bearing(bearing).build();
    }

    /** Idle fires once the camera has stopped, after the current main-looper task. */
    private void cameraStopped() {
        handler.removeCallbacks(fireCameraIdle);
        handler.post(fireCameraIdle);
    }

    /** Stops a running animation where it has got to and tells its callback. */
    private void cancelAnimation() {
        if (animation == null) {
            return;
        }
        CameraAnimation cancelled = animation;
        handler.removeCallbacks(cancelled);
        cameraPosition = cancelled.current();
        animation = null;
        if (cancelled.callback != null) {
            cancelled.callback.onCancel();
        }
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;
                }
                contents = defaultContents(marker);
            }
            FrameLayout frame = new FrameLayout(mapView.getContext());
            frame.setBackgroundColor(0xFFFFFFFF);
            int pad = Math.round(8 * mapView.getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            window = frame;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        // Centred in the MapView here; the real map draws the info window above its marker.
        mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = window;
    }

    private View defaultContents(Marker marker) {
        LinearLayout layout = new LinearLayout(mapView.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mapView.getContext());
        title.setText(marker.getTitle());
        layout.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(mapView.getContext());
            snippet.setText(marker.getSnippet());
            layout.addView(snippet);
        }
        return layout;
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
    }

    /** A camera move over time; its run() is posted for the moment it ends. */
    private final class CameraAnimation implements Runnable {
        private final CameraPosition from;
        private final CameraPosition to;
        private final long startMs;
        private final int durationMs;
        private final CancelableCallback callback;

        CameraAnimation(CameraPosition from, CameraPosition to, int durationMs, CancelableCallback callback) {
            this.from = from;
            this.to = to;
            this.startMs = SystemClock.uptimeMillis();
            this.durationMs = durationMs;
            this.callback = callback;
        }

        /** The camera at this moment, moved linearly from start to end. */
        CameraPosition current() {
            float f = durationMs <= 0 ? 1f
                    : Math.min(1f, (SystemClock.uptimeMillis() - startMs) / (float) durationMs);
            double lngDelta = ((to.target.longitude - from.target.longitude) % 360 + 540) % 360 - 180;
            float bearingDelta = ((to.bearing - from.bearing) % 360 + 540) % 360 - 180;
            LatLng target = new LatLng(
                    from.target.latitude + (to.target.latitude - from.target.latitude) * f,
                    from.target.longitude + lngDelta * f);
            return CameraPosition.builder().target(target)
                    .zoom(from.zoom + (to.zoom - from.zoom) * f)
                    .bearing(from.bearing + bearingDelta * f).build();
        }

        @Override
        public void run() {
            animation = null;
            setCamera(to);
            if (callback != null) {
                callback.onFinish();
            }
            cameraStopped();
        }
    }
}
