/*
 * An AppCompat button that takes the shared app font at the end of each constructor, through the
 * cache in CustomFontTextView.
 */
package com.veldedor.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button in the app font.
 */
public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context) {
        super(context);
        CustomFontTextView.applyAppFont(this);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // It comes after super so the layout's bold or italic style survives; with no font asset
        // the button keeps its default typeface.
        CustomFontTextView.applyAppFont(this);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontTextView.applyAppFont(this);
    }
}
