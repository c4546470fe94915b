package com.veldedor.component;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The map view the location and tracking screens place in their layouts. It adds nothing to
 * MapView; the screens drive its lifecycle (onCreate, onResume, ...) and take the map with
 * getMapAsync.
 */
public class CustomEventMapView extends MapView {

    public CustomEventMapView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the view can be declared in XML.
     */
    public CustomEventMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
