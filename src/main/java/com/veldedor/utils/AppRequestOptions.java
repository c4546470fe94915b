package com.veldedor.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.r.a;

/**
 * Every override only narrows the return type to AppRequestOptions so chained calls keep this
 * type. Each cast holds only while the superclass returns this object or another
 * AppRequestOptions.
 */
public final class AppRequestOptions extends com.bumptech.glide.r.f_2 implements Cloneable {
    @Override
    public AppRequestOptions b(a<?> options) {
        return (AppRequestOptions) super.b(options);
    }

    @Override
    public AppRequestOptions e() {
        return (AppRequestOptions) super.e();
    }

    /**
     * clone keeps the subclass type, so the wrapping check in AppGlideRequests.y still sees
     * AppRequestOptions after a copy.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions l(Class<?> clazz) {
        return (AppRequestOptions) super.l(clazz);
    }

    @Override
    public AppRequestOptions n(com.bumptech.glide.load.o.j_2 strategy) {
        return (AppRequestOptions) super.n(strategy);
    }

    @Override
    public AppRequestOptions q(com.bumptech.glide.load.q.d.l_2 strategy) {
        return (AppRequestOptions) super.q(strategy);
    }

    @Override
    public AppRequestOptions r(Drawable placeholderDrawable) {
        return (AppRequestOptions) super.r(placeholderDrawable);
    }

    /**
     * This returns this rather than the superclass result, so the chain stays on this same
     * instance.
     */
    @Override
    public AppRequestOptions c0() {
        super.c0();
        return this;
    }

    @Override
    public AppRequestOptions d0() {
        return (AppRequestOptions) super.d0();
    }

    @Override
    public AppRequestOptions e0() {
        return (AppRequestOptions) super.e0();
    }

    @Override
    public AppRequestOptions g0() {
        return (AppRequestOptions) super.g0();
    }

    @Override
    public AppRequestOptions j0(int width, int height) {
        return (AppRequestOptions) super.j0(width, height);
    }

    @Override
    public AppRequestOptions k0(int id) {
        return (AppRequestOptions) super.k0(id);
    }

    @Override
    public AppRequestOptions l0(Drawable placeholderDrawable) {
        return (AppRequestOptions) super.l0(placeholderDrawable);
    }

    @Override
    public AppRequestOptions n0(com.bumptech.glide.g_2 priority) {
        return (AppRequestOptions) super.n0(priority);
    }

    @Override
    public <Y> AppRequestOptions s0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (AppRequestOptions) super.s0(option, value);
    }

    @Override
    public AppRequestOptions t0(com.bumptech.glide.load.g_2 option) {
        return (AppRequestOptions) super.t0(option);
    }

    @Override
    public AppRequestOptions u0(float sizeMultiplier) {
        return (AppRequestOptions) super.u0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions v0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.v0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions w0(com.bumptech.glide.load.m<Bitmap> transformation) {
        return (AppRequestOptions) super.w0(transformation);
    }

    @Override
    public AppRequestOptions A0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.A0(isTransformationRequired);
    }
}
