package com.veldedor.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView.Adapter;

/**
 * This {@link Adapter} applies an alpha animation on each item of the wrapped {@link Adapter}.
 */
public class AdsWrapperAdapter extends AnimationAdapter {

    private final float startAlpha;

    /**
     * Defaults to a fade in from fully transparent.
     */
    public AdsWrapperAdapter(Adapter wrapped) {
        this(wrapped, 0f);
    }

    /**
     * startAlpha is the opacity each item starts from; it always animates up to 1.
     */
    public AdsWrapperAdapter(Adapter wrapped, float startAlpha) {
        super(wrapped);
        this.startAlpha = startAlpha;
    }

    @Override
    protected Animator[] createAnimators(View view) {
       return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1)};
    }
}
