package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.LanguageAdapter;

/**
 * Lists the app languages (the parallel language_name and language_code arrays). A tap hands the
 * name and code to the subclass, which decides whether to dismiss.
 */
public abstract class LanguageDialog extends Dialog {

    public LanguageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);
        // Read the same way as LanguageAdapter, so row positions match these entries.
        final String[] names = readArray(context, R.array.language_name);
        final String[] codes = readArray(context, R.array.language_code);
        final RecyclerView languageList = findViewById(R.id.rcvLanguage);
        languageList.setLayoutManager(new LinearLayoutManager(context));
        // The rows and the arrays here are linked only by position.
        languageList.setAdapter(new LanguageAdapter(context));
        // Each row gets a click listener while it is attached, so a tap (or performClick) on a
        // row selects the entry at its adapter position.
        languageList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(row -> {
                    int position = languageList.getChildAdapterPosition(row);
                    // Both lengths are checked, so if the two arrays differ in size, taps on rows
                    // past the shorter one do nothing.
                    if (position >= 0 && position < names.length && position < codes.length) {
                        onLanguageSelected(names[position], codes[position]);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Cleared on detach; a reattached row gets a new listener.
                view.setOnClickListener(null);
            }
        });
        // Edited before the first show, so the dialog opens at full width.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    private static String[] readArray(Context context, int arrayId) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getString(i);
        }
        // The values are copied out first, because a recycled TypedArray must not be read again.
        array.recycle();
        return values;
    }

    /**
     * @param languageName name shown to the user, from language_name
     * @param languageCode code stored in the session, from language_code
     */
    public abstract void onLanguageSelected(String languageName, String languageCode);
}
