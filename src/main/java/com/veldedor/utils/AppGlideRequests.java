package com.veldedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The request manager hands out AppGlideRequest objects so callers get the narrowed fluent API.
 */
public class AppGlideRequests extends com.bumptech.glide.k_2 {

    public AppGlideRequests(com.bumptech.glide.c_2 glide, com.bumptech.glide.o.h_2 lifecycle, com.bumptech.glide.o.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> AppGlideRequest<ResourceType> l(@NonNull Class<ResourceType> resourceClass) {
        return new AppGlideRequest<>(this.a, this, resourceClass, this.b);
    }

    @NonNull
    @CheckResult
    @Override
    public AppGlideRequest<Bitmap> m() {
        return (AppGlideRequest<Bitmap> ) super.m();
    }

    @NonNull
    @CheckResult
    @Override
    public AppGlideRequest<Drawable> n() {
        return (AppGlideRequest<Drawable> ) super.n();
    }

    /**
     * uri may be null, and it is forwarded as is.
     */
    @CheckResult
    public AppGlideRequest<Drawable> loadUri(@Nullable Uri uri) {
        return (AppGlideRequest<Drawable>) super.s(uri);
    }

    @CheckResult
    public AppGlideRequest<Drawable> loadString(@Nullable String string) {
        return (AppGlideRequest<Drawable> ) super.t(string);
    }

    // Wraps plain request options so they always carry the app's options type.
    @SuppressLint("CheckResult")
    @Override
    protected void y(@NonNull com.bumptech.glide.r.f_2 requestOptions) {
        super.y(!(requestOptions instanceof AppRequestOptions) ?
                new AppRequestOptions().b(requestOptions) :
                requestOptions);
    }
}
