package com.veldedor.utils;

import android.content.Context;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Every request in the app goes through this module. The value 6 is passed to the builder's b
 * method once, when the module is applied.
 */
public class VeldedorAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        builder.setLogLevel(6);
    }
}
