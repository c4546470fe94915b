/*
 * A heading text view that, after each constructor's super call, sets the cached app font in bold,
 * or its current typeface in bold if the font did not load.
 */
package com.veldedor.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Heading text: the app font in bold (the default typeface in bold when the font is missing).
 */
public class CustomFontTextViewTitle extends AppCompatTextView {

    public CustomFontTextViewTitle(Context context) {
        super(context);
        applyTitleFont();
    }

    public CustomFontTextViewTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTitleFont();
    }

    public CustomFontTextViewTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTitleFont();
    }

    private void applyTitleFont() {
        Typeface font = CustomFontTextView.getAppFont(getContext());
        // When the app font is present the layout's style is not read, unlike in applyAppFont, so
        // the heading is plain bold; a null current typeface falls back to the default in bold.
        setTypeface(font != null ? font : getTypeface(), Typeface.BOLD);
    }
}
