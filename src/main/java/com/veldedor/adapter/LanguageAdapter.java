/*
 * Shows the entries of the language_name string array resource as a simple list, one row per entry
 * in array order, using the city-name row layout.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;

/**
 * <h1>LanguageAdapter</h1>
 * <p>
 * This class is responsible for showing list of language names
 * </p>
 */

@SuppressWarnings("all")
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    /**
     * Kept open for the adapter's lifetime, since the count and every bind read from it.
     */
    private TypedArray languageNames;

    public LanguageAdapter(Context context) {
        // The language_code array is obtained and recycled at once, so it has no effect on what
        // the list shows.
        context.getResources().obtainTypedArray(R.array.language_code).recycle();
        languageNames = context.getResources().obtainTypedArray(R.array.language_name);
    }

    @Override
    public int getItemCount() {
        // The row count equals the array length, and each position maps directly to the same array
        // index.
        return languageNames.length();
    }

    @Override
    public void onBindViewHolder(
            @NonNull LanguageViewHolder holder, int position) {
        // The text at position is read straight from the typed array on each bind.
        holder.nameText.setText(languageNames.getString(position));
    }


    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_name, parent, false));
    }

    /**
     * Holds the single text view of a language row.
     */
    protected class LanguageViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView nameText;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvItemCityName);
        }
    }


}
