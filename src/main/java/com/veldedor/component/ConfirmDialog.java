package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daba.users.R;

/**
 * Dialog with a title, a message and two buttons; subclasses decide what each button does. It
 * does not dismiss itself on a click, and it cannot be cancelled with back or an outside tap, so
 * every answer goes through one of the buttons.
 */
public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {

    public ConfirmDialog(Context context, String title, String message, String leftButtonText,
                         String rightButtonText) {
        super(context);
        // Must come before setContentView; Android refuses to change window features once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        TextView titleView = findViewById(R.id.tvDialogAlertTitle);
        TextView messageView = findViewById(R.id.tvDialogAlertMessage);
        TextView leftButton = findViewById(R.id.btnDialogAlertLeft);
        TextView rightButton = findViewById(R.id.btnDialogAlertRight);
        titleView.setText(title);
        messageView.setText(message);
        leftButton.setText(leftButtonText);
        rightButton.setText(rightButtonText);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // The dialog spans the window width instead of wrapping its content.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        setCancelable(false);
    }

    /** The first (negative) button. */
    public abstract void onClickLeftButton();

    /** The second (positive) button. */
    public abstract void onClickRightButton();

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click from any other view does nothing.
        if (v.getId() == R.id.btnDialogAlertLeft) {
            onClickLeftButton();
        } else if (v.getId() == R.id.btnDialogAlertRight) {
            onClickRightButton();
        }
    }
}
