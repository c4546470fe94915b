/*
 * Callbacks for a marker animation's start and its changing alpha, scale and visibility.
 */
package com.veldedor.ui;

public  interface MarkerAnimationListener {

    public void onStart ();

    public void onAlphaChanged(float alpha);
    public void onScaleChanged(float scale);
    public void onVisibilityChanged(boolean visibility);
}
