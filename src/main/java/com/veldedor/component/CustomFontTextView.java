package com.veldedor.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.veldedor.utils.Logger;

/**
 * Text view in the app font. Also holds the font cache that the other CustomFont* widgets use.
 */
public class CustomFontTextView extends AppCompatTextView {
    private static final String FONT_ASSET = "fonts/ClanPro-News.otf";
    private static Typeface appFont;
    /**
     * A separate flag, so a failed load cached as null is not retried for every new widget.
     */
    private static boolean appFontLoaded;

    public CustomFontTextView(Context context) {
        super(context);
        applyAppFont(this);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAppFont(this);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAppFont(this);
    }

    /**
     * The asset is read once per process. When it is missing, null is cached and the widgets keep
     * the default typeface.
     */
    static Typeface getAppFont(Context context) {
        if (!appFontLoaded) {
            // Set before the attempt, so a load that throws still counts as loaded.
            appFontLoaded = true;
            try {
                appFont = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                // The first caller's context reads the asset, and that one result serves the whole
                // process.
                Logger.logException("CustomFont", e);
                appFont = null;
            }
        }
        return appFont;
    }

    /**
     * Sets the app font, keeping the style (bold, italic) that the layout gave the view.
     */
    static void applyAppFont(TextView view) {
        Typeface font = getAppFont(view.getContext());
        if (font != null) {
            // getTypeface can be null when no typeface has been set yet; the style then falls back
            // to NORMAL.
            Typeface current = view.getTypeface();
            view.setTypeface(font, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }
}
