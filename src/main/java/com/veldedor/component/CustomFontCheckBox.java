/*
 * An AppCompat check box that gets the app font from CustomFontTextView.applyAppFont once each
 * constructor's super call has applied the layout attributes.
 */
package com.veldedor.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box in the app font.
 */
public class CustomFontCheckBox extends AppCompatCheckBox {

    public CustomFontCheckBox(Context context) {
        super(context);
        CustomFontTextView.applyAppFont(this);
    }

    public CustomFontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // It reads the typeface just set by super, so textStyle from XML is kept.
        CustomFontTextView.applyAppFont(this);
    }

    public CustomFontCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontTextView.applyAppFont(this);
    }
}
