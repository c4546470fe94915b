// Stand-in for Android-Image-Cropper's CropImageView (the library is not available here): only its nested Guidelines and CropResult types.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

import androidx.annotation.Nullable;

public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop window shows its guide lines. */
    public enum Guidelines {
        /**
         * This stub has no OFF value, unlike the library's enum.
         */
        ON_TOUCH,
        ON
    }

    /** The outcome of a crop: the cropped image's Uri, or the error that stopped it. */
    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(@Nullable Uri uri, @Nullable Exception error) {
            this.uri = uri;
            this.error = error;
        }

        @Nullable
        public Uri getUri() {
            return uri;
        }

        @Nullable
        public Exception getError() {
            return error;
        }
    }
}
