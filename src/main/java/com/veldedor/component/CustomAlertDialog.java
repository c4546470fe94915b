package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daba.users.R;

/**
 * Dialog with a title, a message, one or two input fields and two buttons. The second field always
 * shows; the first only when asked for (e.g. email and phone codes together). It does not dismiss
 * itself, so a subclass can keep it open with a field error, and it cannot be cancelled.
 */
public abstract class CustomAlertDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept so the right button can hand both fields to the subclass.
     */
    private CustomFontEditTextView editTextOne, editTextTwo;

    /**
     * @param hintOne        hint of the first field
     * @param hintTwo        hint of the second field
     * @param showFieldOne   whether the first field shows
     * @param inputTypeOne   input type of the first field (an InputType combination)
     * @param inputTypeTwo   input type of the second field
     */
    public CustomAlertDialog(Context context, String title, String message, String leftButtonText,
                             String rightButtonText, String hintOne, String hintTwo,
                             boolean showFieldOne, int inputTypeOne, int inputTypeTwo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_alert);
        TextView titleView = findViewById(R.id.tvDialogAlertTitle);
        TextView messageView = findViewById(R.id.tvDialogAlertMessage);
        TextView leftButton = findViewById(R.id.btnDialogAlertLeft);
        TextView rightButton = findViewById(R.id.btnDialogAlertRight);
        editTextOne = findViewById(R.id.etDialogEditTextOne);
        editTextTwo = findViewById(R.id.etDialogEditTextTwo);
        titleView.setText(title);
        messageView.setText(message);
        leftButton.setText(leftButtonText);
        rightButton.setText(rightButtonText);
        editTextOne.setInputType(inputTypeOne);
        editTextTwo.setInputType(inputTypeTwo);
        editTextOne.setHint(hintOne);
        editTextTwo.setHint(hintTwo);
        // GONE takes the first field out of the layout. Its input type and hint are still set, and
        // it is still passed to onClickRightButton.
        editTextOne.setVisibility(showFieldOne ? View.VISIBLE : View.GONE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Set before the first show, so the dialog opens at full width.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        // With cancel off, the only ways out are the buttons and a dismiss from the subclass.
        setCancelable(false);
    }

    /** The first (negative) button. */
    public abstract void onClickLeftButton();

    /** The second (positive) button, with both fields (the first may be hidden). */
    public abstract void onClickRightButton(CustomFontEditTextView editTextOne,
                                            CustomFontEditTextView editTextTwo);

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id picks the callback; any other id does
        // nothing.
        if (v.getId() == R.id.btnDialogAlertLeft) {
            onClickLeftButton();
        } else if (v.getId() == R.id.btnDialogAlertRight) {
            onClickRightButton(editTextOne, editTextTwo);
        }
    }
}
