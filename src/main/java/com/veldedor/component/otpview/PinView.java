package com.veldedor.component.otpview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.daba.users.R;

/**
 * Field for a numeric one-time code, drawn as one box per digit. It takes at most ITEM_COUNT
 * digits and always types at the end, so listeners see the code grow digit by digit.
 */
public class PinView extends AppCompatEditText {
    /** Digits in a code (OtpVerificationDialog verifies at 6). */
    private static final int ITEM_COUNT = 6;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint digitPaint = new TextPaint();
    private final RectF boxRect = new RectF();
    private int itemSize;
    private int itemSpacing;
    private int activeColor;

    public PinView(Context context) {
        super(context);
        init();
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        itemSize = dp(44);
        itemSpacing = dp(8);
        activeColor = ContextCompat.getColor(getContext(), R.color.color_app_theme);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(dp(1));
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces any filters set from XML. Longer input, a paste included, is cut to ITEM_COUNT
        // characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(ITEM_COUNT)});
        // onDraw never draws the caret, so it is hidden; the highlighted box shows where the next
        // digit goes.
        setCursorVisible(false);
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At 1x density this is 6 × 44 + 5 × 8 = 304 px wide and 44 px high, plus padding.
        int width = ITEM_COUNT * itemSize + (ITEM_COUNT - 1) * itemSpacing
                + getPaddingLeft() + getPaddingRight();
        int height = itemSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Keeps the caret after the last digit, so digits fill the boxes in order.
        Editable text = getText();
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            // setSelection calls back into this method once with the caret at the end. The test is
            // then false, so it does not loop.
            setSelection(text.length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the boxes and digits instead of the usual text line.
        Editable text = getText();
        int length = text == null ? 0 : text.length();
        // A copy of the view's paint (font, size), so the alignment change stays out of the layout.
        digitPaint.set(getPaint());
        digitPaint.setColor(getCurrentTextColor());
        digitPaint.setTextAlign(Paint.Align.CENTER);
        float half = boxPaint.getStrokeWidth() / 2;
        // With all six digits typed, no box is highlighted, because length is 6 and i stops at 5.
        for (int i = 0; i < ITEM_COUNT; i++) {
            float left = getPaddingLeft() + i * (itemSize + itemSpacing);
            float top = getPaddingTop();
            // Inset by half the stroke, so the outline stays inside the box.
            boxRect.set(left + half, top + half, left + itemSize - half, top + itemSize - half);
            // The box the next digit goes into is drawn in the theme colour while focused.
            boxPaint.setColor(isFocused() && i == length ? activeColor : Color.LTGRAY);
            canvas.drawRoundRect(boxRect, dp(4), dp(4), boxPaint);
            if (i < length) {
                // Centres the digit vertically. Ascent is negative, so with ascent -30 and descent
                // 8 the baseline sits 11 px below the box centre.
                float baseline = boxRect.centerY() - (digitPaint.descent() + digitPaint.ascent()) / 2;
                canvas.drawText(text, i, i + 1, boxRect.centerX(), baseline, digitPaint);
            }
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
