/*
 * An AppCompat auto-complete field whose constructors each end by passing the view to
 * CustomFontTextView.applyAppFont, so every inflation path gets the shared app font.
 */
package com.veldedor.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Auto-complete field in the app font.
 */
public class CustomFontAutoCompleteView extends AppCompatAutoCompleteTextView {

    public CustomFontAutoCompleteView(Context context) {
        super(context);
        // This runs after super so the style the layout set is read and kept.
        CustomFontTextView.applyAppFont(this);
    }

    public CustomFontAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontTextView.applyAppFont(this);
    }

    public CustomFontAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontTextView.applyAppFont(this);
    }
}
