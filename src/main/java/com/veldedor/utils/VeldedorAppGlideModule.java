package com.veldedor.utils;

import android.content.Context;

import com.bumptech.glide.p.a;

/**
 * Every request in the app goes through this module. The value 6 is passed to the builder's b
 * method once, when the module is applied.
 */
public class VeldedorAppGlideModule extends a {
    @Override
    public void b(Context context, com.bumptech.glide.d_2 builder) {
        builder.b(6);
    }
}
