package com.veldedor.animation;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * Util class to reset animated {@link View}s.
 */
public final class ViewResetUtils {

    /**
     * Resets the given {@link View} to its defaults.
     *
     * @param view
     *            the {@link View} to reset
     */
    @SuppressLint("NewApi")
    public static void reset(View view) {
        // Restores every property the animation adapters touch, so a recycled view shows at rest.
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // Pivot goes back to the centre of the measured size. Integer division means a height of
        // 101 gives a pivot of 50.
        ViewCompat.setPivotY(view, view.getMeasuredHeight()/2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth()/2);
        ViewPropertyAnimatorCompat viewPropertyAnimator = ViewCompat.animate(view);
        // Clear the interpolator and start delay of the view's animator.
        viewPropertyAnimator.setInterpolator(null);
        viewPropertyAnimator.setStartDelay(0);
    }
}
