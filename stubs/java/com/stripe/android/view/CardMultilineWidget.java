// Stand-in for Stripe's CardMultilineWidget (Stripe SDK is not available here): card number, expiry (MM/YY) and CVC fields, checked locally.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.stripe.android.model.Card;

import java.util.Calendar;

/**
 * Children in order: card number, expiry date ("MM/YY" or "MMYY"), CVC.
 */
public class CardMultilineWidget extends LinearLayout {

    private final EditText cardNumberEditText;
    private final EditText expiryDateEditText;
    private final EditText cvcEditText;

    public CardMultilineWidget(@NonNull Context context) {
        this(context, null);
    }

    public CardMultilineWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Only these three fields are added; the SDK's widget also shows a postal code field by
        // default.
        cardNumberEditText = addField(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryDateEditText = addField(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvcEditText = addField(context, "CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText addField(Context context, String hint, int inputType) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setContentDescription(hint);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /**
     * The entered card, or null when any field is invalid.
     */
    @Nullable
    public Card getCard() {
        String number = getCardNumber();
        int[] expiry = getExpiry();
        String cvc = cvcEditText.getText().toString().trim();
        // A null is returned without marking any field with an error, unlike the SDK's widget,
        // whose getCard runs validateAllFields and so also shows the errors.
        if (!isValidNumber(number) || expiry == null || !isValidCvc(cvc, number)) {
            return null;
        }
        return Card.create(number, expiry[0], expiry[1], cvc);
    }

    /**
     * Checks every field and marks each invalid one with an error.
     *
     * @return true when all fields are valid
     */
    public boolean validateAllFields() {
        String number = getCardNumber();
        boolean numberValid = isValidNumber(number);
        boolean expiryValid = getExpiry() != null;
        boolean cvcValid = isValidCvc(cvcEditText.getText().toString().trim(), number);
        cardNumberEditText.setError(numberValid ? null : "Your card's number is invalid.");
        expiryDateEditText.setError(expiryValid ? null : "Your card's expiration date is invalid.");
        cvcEditText.setError(cvcValid ? null : "Your card's security code is invalid.");
        return numberValid && expiryValid && cvcValid;
    }

    private String getCardNumber() {
        return cardNumberEditText.getText().toString().replaceAll("[\\s-]", "");
    }

    /**
     * @return {month, four-digit year} of a well-formed expiry that has not passed, else null
     */
    @Nullable
    private int[] getExpiry() {
        String text = expiryDateEditText.getText().toString().replaceAll("[\\s/]", "");
        if (!text.matches("\\d{4}")) {
            return null;
        }
        int month = Integer.parseInt(text.substring(0, 2));
        int year = 2000 + Integer.parseInt(text.substring(2));
        if (month < 1 || month > 12) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        if (year < currentYear || (year == currentYear && month < currentMonth)) {
            return null;
        }
        return new int[]{month, year};
    }

    private static boolean isValidNumber(String number) {
        if (!number.matches("\\d+")) {
            return false;
        }
        boolean amex = Card.AMERICAN_EXPRESS.equals(Card.brandOf(number));
        if (amex ? number.length() != 15 : number.length() < 14 || number.length() > 19) {
            return false;
        }
        // Luhn checksum
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    private static boolean isValidCvc(String cvc, String number) {
        boolean amex = Card.AMERICAN_EXPRESS.equals(Card.brandOf(number));
        return cvc.matches(amex ? "\\d{3,4}" : "\\d{3}");
    }
}
