// Stand-in for Google Maps' Marker (the Maps library is not served here): a pin on a GoogleMap
// that keeps its position, title, snippet, icon, anchor and tag. Made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private Object tag;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * A null position is stored here, while Maps' Marker throws IllegalArgumentException for it.
     */
    public void setPosition(LatLng latlng) {
        this.position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** The point of the icon (fractions of its width and height) that sits on the position. */
    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    /** Degrees clockwise; nothing here rotates markers, so it stays 0. */
    public float getRotation() {
        return 0f;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
