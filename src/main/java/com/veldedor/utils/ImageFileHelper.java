package com.veldedor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files for the camera and gallery, and the sized variants of server image paths.
 */
public class ImageFileHelper {
    /**
     * Host that the unsized image path is loaded from when a sized variant is missing.
     */
    private static final String IMAGE_HOST = "https://api.shop.example/";

    private final Context context;

    public ImageFileHelper(Context context) {
        this.context = context;
    }

    /**
     * A new, not yet existing file in the app's pictures folder for the camera to write, e.g.
     * IMG_20240131_101500.jpg.
     */
    public File createImageFile() {
        // getExternalFilesDir returns null when shared storage is unavailable; the folder of the
        // same name in internal storage is used then.
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // The result is ignored: false also when the folder already exists.
        directory.mkdirs();
        // Locale.US keeps the digits ASCII even after LocaleHelper changes the default locale.
        // Names have second precision, so two calls within one second give the same file.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(directory, "IMG_" + stamp + ".jpg");
    }

    /**
     * Inserts the size suffix before the extension: ("store/a1.jpg", "_sm") gives
     * "store/a1_sm.jpg"; a path without extension gets the suffix at its end.
     */
    public String appendSizeSuffix(String imagePath, String sizeSuffix) {
        if (imagePath == null) {
            return "";
        }
        int dot = imagePath.lastIndexOf('.');
        // This also covers a path with no dot (-1 <= -1) and a dot only in a folder name:
        // ("v1.2/a1", "_sm") gives "v1.2/a1_sm".
        if (dot <= imagePath.lastIndexOf('/')) {
            return imagePath + sizeSuffix;
        }
        return imagePath.substring(0, dot) + sizeSuffix + imagePath.substring(dot);
    }

    /**
     * When the sized image fails to load, loads the original (unsized) path into the view instead.
     */
    public RequestListener<Drawable> getImageLoadListener(final ImageView imageView, final String originalPath) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (originalPath != null && !originalPath.isEmpty()) {
                    // Posting runs the fallback load after this callback has returned, not inside
                    // Glide's failure handling.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(imageView.getContext()).load(IMAGE_HOST + originalPath).into(imageView);
                        }
                    });
                }
                // Returning false leaves the failure to Glide as usual, e.g. to show an error
                // drawable, until the fallback load replaces it.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
    }

    /**
     * A file holding the picture behind the uri: the file itself for a file uri, otherwise a copy
     * in the cache folder (e.g. of a gallery content uri).
     */
    public static File getFileFromUri(Context context, ContentResolver contentResolver, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // No copy is made, so the caller gets the original file.
            return new File(uri.getPath());
        }
        // The name is unique per millisecond; cache files can be removed by the system when
        // storage runs low.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = contentResolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            // When openInputStream gives null, or reading fails, the empty or partial copy is
            // still returned, never null.
            while (in != null && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.logException("ImageFileHelper", e);
        }
        return copy;
    }
}
