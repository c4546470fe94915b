package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.CountryCodeAdapter;
import com.veldedor.models.datamodels.Country;

import java.util.ArrayList;

/**
 * Lists the countries with a search field that narrows the list by name. A tap hands the country
 * to the subclass, which decides whether to dismiss.
 */
public abstract class CountryPickerDialog extends Dialog {
    private CountryCodeAdapter countryAdapter;

    /**
     * Builds the whole view in the constructor; the countries list is handed to the adapter, which
     * filters and shows it.
     */
    public CountryPickerDialog(Context context, ArrayList<Country> countries) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_picker);
        EditText searchInput = findViewById(R.id.etCountrySearch);
        final RecyclerView countryList = findViewById(R.id.rcvCountryCode);
        countryAdapter = new CountryCodeAdapter(countries);
        countryList.setLayoutManager(new LinearLayoutManager(context));
        countryList.setAdapter(countryAdapter);
        // Each row gets a click listener while it is attached, so a tap (or performClick) on a
        // row selects the entry at its adapter position.
        countryList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(row -> {
                    int position = countryList.getChildAdapterPosition(row);
                    // Positions index the filtered list the adapter is showing.
                    if (position >= 0 && position < countryAdapter.getItemCount()) {
                        onCountrySelected(countryAdapter.getDisplayedCountries().get(position));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Cleared on detach; a row that is attached again gets a fresh listener.
                view.setOnClickListener(null);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are trimmed. Filtering runs off the calling thread and
                // publishes later, so until then the adapter still shows the previous list, and
                // that is the list the click handler indexes.
                countryAdapter.getFilter().filter(s.toString().trim());
            }
        });
        // The attributes are changed before the first show, so the window opens at full width.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Called once per tap on a row whose adapter position is in range.
     */
    public abstract void onCountrySelected(Country country);
}
