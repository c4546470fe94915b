package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.veldedor.utils.AppGlideRequests;
import com.veldedor.utils.VeldedorAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor makes for the app's VeldedorAppGlideModule (this build runs no
 * processors): Glide finds this class by name, applies the app's options through it, and builds
 * the app's AppGlideRequests as its request managers, which GlideHelper relies on.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final VeldedorAppGlideModule appGlideModule = new VeldedorAppGlideModule();

    /**
     * Glide creates this class by name through a constructor that takes a Context, so that
     * parameter has to stay even though nothing here uses it.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No other module is excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Every request manager Glide builds is an AppGlideRequests, so it can be treated as one.
        return AppGlideRequests::new;
    }
}
