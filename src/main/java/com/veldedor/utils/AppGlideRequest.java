/*
 * Typed wrapper over Glide's RequestBuilder. Each override calls the inherited builder method and
 * casts the result back to AppGlideRequest, so a chain such as
 * as(...).load(uri).placeholder(id).override(w, h) keeps this type from start to end. The casts
 * hold because the inherited methods return either this builder or a clone of it, and a clone
 * keeps the runtime class. AppGlideRequests.as creates the builders, passing its own Glide, itself
 * as the request manager, the wanted resource class and its context.
 */
package com.veldedor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Overrides narrow the return type to AppGlideRequest so fluent chains stay typed. Instances are
 * created through AppGlideRequests.as.
 */
public class AppGlideRequest<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in this package, such as AppGlideRequests.as, can build one.
     * The arguments go unchanged to RequestBuilder.
     */
    AppGlideRequest(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass,
                    Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * This returns the superclass result, which with auto-clone on is a clone carrying the listener.
     */
    @Override
    public AppGlideRequest<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (AppGlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public AppGlideRequest<TranscodeType> apply(BaseRequestOptions<?> options) {
        // Accepts any BaseRequestOptions, AppRequestOptions included, and returns the builder that
        // carries them under this type, so the chain can continue.
        return (AppGlideRequest<TranscodeType>) super.apply(options);
    }

    @Override
    public AppGlideRequest<TranscodeType> clone() {
        // The cast holds because cloning copies the object with its runtime class. Use a clone to
        // branch a shared base request without changing the original.
        return (AppGlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public AppGlideRequest<TranscodeType> decode(Class<?> clazz) {
        return (AppGlideRequest<TranscodeType>) super.decode(clazz);
    }

    @Override
    public AppGlideRequest<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (AppGlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * asBitmap keeps the TranscodeType parameter even though it delegates to dontTransform, so the static type
     * may not match what is loaded.
     */
    @CheckResult
    public AppGlideRequest<TranscodeType> asBitmap() {
        return (AppGlideRequest<TranscodeType>) super.dontTransform();
    }

    @Override
    public AppGlideRequest<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (AppGlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public AppGlideRequest<TranscodeType> error(Drawable drawable) {
        return (AppGlideRequest<TranscodeType>) super.error(drawable);
    }

    /*Custom methods*/
    public AppGlideRequest<TranscodeType> addRequestListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // Unlike listener, which replaces the listeners already set, addListener keeps them and
        // adds this one, so several listeners can observe the same request.
        return (AppGlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * The three loads return the superclass result, which with auto-clone on is a clone carrying
     * the model.
     */
    @Override
    public AppGlideRequest<TranscodeType> load(Uri uri) {
        return (AppGlideRequest<TranscodeType>) super.load(uri);
    }

    @Override
    public AppGlideRequest<TranscodeType> load(Object model) {
        // The Object overload takes any model Glide has a loader for. Java picks the Uri or String
        // overload at compile time when the argument has that static type.
        return (AppGlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    public AppGlideRequest<TranscodeType> load(String string) {
        return (AppGlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    public AppGlideRequest<TranscodeType> optionalCenterCrop() {
        // The optional variants apply the transformation only to resource types that support it
        // and leave other types untransformed instead of failing.
        return (AppGlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public AppGlideRequest<TranscodeType> optionalCenterInside() {
        return (AppGlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppGlideRequest<TranscodeType> optionalFitCenter() {
        return (AppGlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public AppGlideRequest<TranscodeType> override(int width, int height) {
        // Sets a fixed target size in pixels, used instead of the size measured from the target
        // view.
        return (AppGlideRequest<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppGlideRequest<TranscodeType> placeholder(int id) {
        // Takes a resource id. The Drawable overload below takes an already built drawable.
        return (AppGlideRequest<TranscodeType>) super.placeholder(id);
    }

    @Override
    public AppGlideRequest<TranscodeType> placeholder(Drawable placeholderDrawable) {
        return (AppGlideRequest<TranscodeType>) super.placeholder(placeholderDrawable);
    }

    @Override
    public AppGlideRequest<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (AppGlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> AppGlideRequest<TranscodeType> set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (AppGlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppGlideRequest<TranscodeType> signature(com.bumptech.glide.load.Key option) {
        return (AppGlideRequest<TranscodeType>) super.signature(option);
    }

    @Override
    public AppGlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size by a factor between 0 and 1. For example, 0.5 on a 200x100 target
        // loads the image at 100x50.
        return (AppGlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppGlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        // Passing true makes this request neither read from nor write to the memory cache. The
        // disk cache follows diskCacheStrategy on its own.
        return (AppGlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppGlideRequest<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // Applies this bitmap transformation to the result. Use the optional variants above when
        // types that can't be transformed must still load.
        return (AppGlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    public AppGlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean isTransformationRequired) {
        return (AppGlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(isTransformationRequired);
    }
}
