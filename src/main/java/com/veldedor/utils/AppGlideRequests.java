/*
 * Glide request manager whose builders are AppGlideRequest. The as method creates them directly,
 * and the inherited asBitmap, asDrawable and load paths reach as, so their results can be cast to
 * the app type. Request options handed to this manager are converted to AppRequestOptions before
 * the superclass stores them.
 */
package com.veldedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppGlideRequests extends com.bumptech.glide.RequestManager {

    public AppGlideRequests(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> AppGlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return new AppGlideRequest<>(this.glide, this, resourceClass, this.context);
    }

    @NonNull
    @CheckResult
    @Override
    public AppGlideRequest<Bitmap> asBitmap() {
        // super.asBitmap builds through the overridden as with Bitmap.class, so the object it
        // returns is an AppGlideRequest and the cast holds.
        return (AppGlideRequest<Bitmap> ) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public AppGlideRequest<Drawable> asDrawable() {
        return (AppGlideRequest<Drawable> ) super.asDrawable();
    }

    @CheckResult
    public AppGlideRequest<Drawable> loadUri(@Nullable Uri uri) {
        // Named loadUri and loadString rather than load so the return type can be
        // AppGlideRequest<Drawable>. A null argument is passed on to Glide as is.
        return (AppGlideRequest<Drawable>) super.load(uri);
    }

    @CheckResult
    public AppGlideRequest<Drawable> loadString(@Nullable String string) {
        return (AppGlideRequest<Drawable> ) super.load(string);
    }

    // Wraps plain request options so they always carry the app's options type.
    @SuppressLint("CheckResult")
    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        // Example: a plain RequestOptions holding a placeholder becomes a new AppRequestOptions
        // with that placeholder copied in by apply. An AppRequestOptions is stored unchanged.
        super.setRequestOptions(!(requestOptions instanceof AppRequestOptions) ?
                new AppRequestOptions().apply(requestOptions) :
                requestOptions);
    }
}
