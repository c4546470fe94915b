package com.veldedor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scales a picture file down to at most MAX_SIZE pixels on its longer side and saves it as a JPEG
 * in the cache folder, off the main thread. The listener gets the new path on the main thread,
 * or the original path when the file cannot be read or written.
 */
public class ImageCompressTask {
    private static final int MAX_SIZE = 1024;
    private static final int JPEG_QUALITY = 80;
    /**
     * One thread shared by all instances, so compressions run one at a time, in the order they
     * were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCompressListener onCompressListener;

    public ImageCompressTask(Context context) {
        // The application context keeps an activity from being held while the task runs.
        this.context = context.getApplicationContext();
    }

    public void setOnCompressListener(OnCompressListener onCompressListener) {
        this.onCompressListener = onCompressListener;
    }

    public void execute(final String imagePath) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String result = compress(imagePath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result arrives, so setting it to null
                        // before then drops the result.
                        if (onCompressListener != null) {
                            onCompressListener.onCompressed(result);
                        }
                    }
                });
            }
        });
    }

    private String compress(String imagePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size, not the pixels. For an unreadable file the size is -1, the sample
        // size stays 1, and the decode below returns null.
        BitmapFactory.decodeFile(imagePath, bounds);
        // Power-of-two sampling while the picture is still larger than twice the target, e.g. a
        // 4000 px side decodes at 1000 px with a sample size of 4.
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return imagePath;
        }
        // The second pass brings the longer side to exactly MAX_SIZE. For example, a 3000 x 2250
        // picture samples down to 1500 x 1125, then scales to 1024 x 768.
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIZE) {
            float scale = (float) MAX_SIZE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same bitmap, which must not be recycled before it
            // is used.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        // The timestamp keeps each output apart. Files in the cache folder can be deleted by the
        // system.
        File output = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Logger.logException("ImageCompressTask", e);
            return imagePath;
        } finally {
            // Runs on both the success and failure paths; the bitmap must not be touched after
            // this point.
            bitmap.recycle();
        }
        return output.getPath();
    }

    public interface OnCompressListener {
        void onCompressed(String path);
    }
}
