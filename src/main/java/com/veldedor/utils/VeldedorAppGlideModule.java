package com.veldedor.utils;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Every request in the app goes through this module. Glide's log level is set to Log.ERROR once,
 * when the module is applied.
 */
public class VeldedorAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        builder.setLogLevel(Log.ERROR);
    }
}
