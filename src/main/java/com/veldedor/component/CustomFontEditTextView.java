/*
 * An AppCompat edit field that switches to the cached app font after construction; the font file
 * is read only on the first such call in the process.
 */
package com.veldedor.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit field in the app font.
 */
public class CustomFontEditTextView extends AppCompatEditText {

    public CustomFontEditTextView(Context context) {
        super(context);
        CustomFontTextView.applyAppFont(this);
    }

    public CustomFontEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Nothing changes when the asset failed to load.
        CustomFontTextView.applyAppFont(this);
    }

    public CustomFontEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontTextView.applyAppFont(this);
    }
}
