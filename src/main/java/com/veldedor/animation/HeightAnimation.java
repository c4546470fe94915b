/*
 * Animates a view's layout height between two pixel values by rewriting its layout params on every
 * animation frame and asking for a new layout.
 */
package com.veldedor.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    View targetView;
    final int targetHeight;
    int startHeight;

    public HeightAnimation(View targetView, int targetHeight, int startHeight) {
        this.targetView = targetView;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A linear blend truncated to int; for example, start 100 and target 300 at
        // interpolatedTime 0.5 give 100 + 200 * 0.5 = 200. The view must already have layout
        // params.
        int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        targetView.getLayoutParams().height = newHeight;
        targetView.requestLayout();
    }


    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) { super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
