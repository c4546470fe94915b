/*
 * Animates each item of a wrapped adapter by growing it from a starting scale to full size on both
 * axes; AnimationAdapter decides when these animators run and sets their duration and
 * interpolator.
 */
package com.veldedor.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView.Adapter;

/**
 * This {@link Adapter} applies a scale animation on each item of the wrapped {@link Adapter}.
 */
public class HeaderWrapperAdapter extends AnimationAdapter {

    private final float startScale;

    public HeaderWrapperAdapter(Adapter wrapped) {
        // The default 0.5f makes each item start at half its width and height.
        this(wrapped, 0.5f);
    }

    public HeaderWrapperAdapter(Adapter wrapped, float startScale) {
        super(wrapped);
        this.startScale = startScale;
    }

    @Override
    protected Animator[] createAnimators(View view) {
        return new ObjectAnimator[]{ObjectAnimator.ofFloat(view, "scaleX", startScale,1),ObjectAnimator.ofFloat(view, "scaleY", startScale,1)};
    }
}
