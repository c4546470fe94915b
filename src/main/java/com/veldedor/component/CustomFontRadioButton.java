/*
 * An AppCompat radio button whose three constructors each apply the shared app font after the
 * superclass has read the layout attributes.
 */
package com.veldedor.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Radio button in the app font.
 */
public class CustomFontRadioButton extends AppCompatRadioButton {

    public CustomFontRadioButton(Context context) {
        super(context);
        CustomFontTextView.applyAppFont(this);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The style from the layout is passed on, so a bold radio label stays bold.
        CustomFontTextView.applyAppFont(this);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontTextView.applyAppFont(this);
    }
}
