/*
 * Entry points that get Glide's request manager for a context, fragment or activity and cast it to
 * AppGlideRequests, giving callers the typed load methods.
 */
package com.veldedor.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;

public final class GlideHelper {
    public static AppGlideRequests with(Context context) {
        // The cast throws ClassCastException unless Glide is set up to create AppGlideRequests as
        // its request managers.
        return (AppGlideRequests) com.bumptech.glide.Glide.with(context);
    }

    public static AppGlideRequests with(Fragment fragment) {
        return (AppGlideRequests) com.bumptech.glide.Glide.with(fragment);
    }

    public static AppGlideRequests with(androidx.fragment.app.FragmentActivity fragmentActivity) {
        return (AppGlideRequests) com.bumptech.glide.Glide.with(fragmentActivity);
    }
}
