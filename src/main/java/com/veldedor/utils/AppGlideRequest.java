package com.veldedor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;

import com.bumptech.glide.r.a;

/**
 * Overrides narrow the return type to AppGlideRequest so fluent chains stay typed. Instances are
 * created through AppGlideRequests.l.
 */
public class AppGlideRequest<TranscodeType> extends com.bumptech.glide.j_2<TranscodeType> implements Cloneable {

    /**
     * The constructor is package-private, so only classes in this package, such as
     * AppGlideRequests, can create requests.
     */
    AppGlideRequest(com.bumptech.glide.c_2 glide, com.bumptech.glide.k_2 requestManager, Class<TranscodeType> transcodeClass,
                    Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * This returns this instead of the superclass result, so a chain continues on the same request
     * object.
     */
    @Override
    public AppGlideRequest<TranscodeType> B0(com.bumptech.glide.r.e_2<TranscodeType> requestListener) {
        super.B0(requestListener);
        return this;
    }

    @Override
    public AppGlideRequest<TranscodeType> b(a<?> options) {
        return (AppGlideRequest<TranscodeType>) super.b(options);
    }

    @Override
    public AppGlideRequest<TranscodeType> clone() {
        return (AppGlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public AppGlideRequest<TranscodeType> l(Class<?> clazz) {
        return (AppGlideRequest<TranscodeType>) super.l(clazz);
    }

    @Override
    public AppGlideRequest<TranscodeType> n(com.bumptech.glide.load.o.j_2 strategy) {
        return (AppGlideRequest<TranscodeType>) super.n(strategy);
    }

    /**
     * asBitmap keeps the TranscodeType parameter even though it delegates to p, so the static type
     * may not match what is loaded.
     */
    @CheckResult
    public AppGlideRequest<TranscodeType> asBitmap() {
        return (AppGlideRequest<TranscodeType>) super.p();
    }

    @Override
    public AppGlideRequest<TranscodeType> q(com.bumptech.glide.load.q.d.l_2 strategy) {
        return (AppGlideRequest<TranscodeType>) super.q(strategy);
    }

    @Override
    public AppGlideRequest<TranscodeType> r(Drawable drawable) {
        return (AppGlideRequest<TranscodeType>) super.r(drawable);
    }

    /*Custom methods*/
    public AppGlideRequest<TranscodeType> addRequestListener(com.bumptech.glide.r.e_2<TranscodeType> requestListener) {
        return (AppGlideRequest<TranscodeType>) super.O0(requestListener);
    }

    /**
     * P0, Q0 and R0 return this after calling super, which keeps the chain on this instance
     * whatever the superclass returns.
     */
    @Override
    public AppGlideRequest<TranscodeType> P0(Uri uri) {
        super.P0(uri);
        return this;
    }

    @Override
    public AppGlideRequest<TranscodeType> Q0(Object model) {
        super.Q0(model);
        return this;
    }

    @Override
    public AppGlideRequest<TranscodeType> R0(String string) {
        super.R0(string);
        return this;
    }

    @Override
    public AppGlideRequest<TranscodeType> d0() {
        return (AppGlideRequest<TranscodeType>) super.d0();
    }

    @Override
    public AppGlideRequest<TranscodeType> e0() {
        return (AppGlideRequest<TranscodeType>) super.e0();
    }

    @Override
    public AppGlideRequest<TranscodeType> g0() {
        return (AppGlideRequest<TranscodeType>) super.g0();
    }

    @Override
    public AppGlideRequest<TranscodeType> j0(int width, int height) {
        return (AppGlideRequest<TranscodeType>) super.j0(width, height);
    }

    @Override
    public AppGlideRequest<TranscodeType> k0(int id) {
        return (AppGlideRequest<TranscodeType>) super.k0(id);
    }

    @Override
    public AppGlideRequest<TranscodeType> l0(Drawable placeholderDrawable) {
        return (AppGlideRequest<TranscodeType>) super.l0(placeholderDrawable);
    }

    @Override
    public AppGlideRequest<TranscodeType> n0(com.bumptech.glide.g_2 priority) {
        return (AppGlideRequest<TranscodeType>) super.n0(priority);
    }

    @Override
    public <Y> AppGlideRequest<TranscodeType> s0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (AppGlideRequest<TranscodeType>) super.s0(option, value);
    }

    @Override
    public AppGlideRequest<TranscodeType> t0(com.bumptech.glide.load.g_2 option) {
        return (AppGlideRequest<TranscodeType>) super.t0(option);
    }

    @Override
    public AppGlideRequest<TranscodeType> u0(float sizeMultiplier) {
        return (AppGlideRequest<TranscodeType>) super.u0(sizeMultiplier);
    }

    @Override
    public AppGlideRequest<TranscodeType> v0(boolean skipMemoryCache) {
        return (AppGlideRequest<TranscodeType>) super.v0(skipMemoryCache);
    }

    @Override
    public AppGlideRequest<TranscodeType> w0(com.bumptech.glide.load.m<Bitmap> transformation) {
        return (AppGlideRequest<TranscodeType>) super.w0(transformation);
    }

    @Override
    public AppGlideRequest<TranscodeType> A0(boolean isTransformationRequired) {
        return (AppGlideRequest<TranscodeType>) super.A0(isTransformationRequired);
    }
}
