/*
 * Shows a searchable list of country names. All countries are kept in allCountries, and the rows
 * are drawn from displayedCountries, which starts as the same list. getFilter builds a Filter:
 * performFiltering keeps the countries whose name contains the query, ignoring case, and
 * publishResults swaps in that list and redraws every row. getDisplayedCountries returns the
 * current list, so a row position can be mapped to its country after filtering.
 */
package com.veldedor.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> implements Filterable {

    private List<Country> displayedCountries;
    private ArrayList<Country> allCountries;

    public CountryCodeAdapter(ArrayList<Country> countries) {
        this.allCountries  = countries;
        this.displayedCountries = countries;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The Filter calls this on a worker thread. It only reads allCountries.
                String query = constraint.toString();
                // The result is a list of its own; only publishResults changes the shown list.
                List<Country> matches;
                // An empty query returns the full list.
                if (query.isEmpty()) {
                    matches = allCountries;
                } else {
                    List<Country> filteredList = new ArrayList<>();
                    for (Country country : allCountries) {
                        // Case-insensitive substring match: the query "an" matches both "Canada"
                        // and "Japan".
                        if (country.getName().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(country);
                        }
                    }
                    matches = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. From here on, row positions index the filtered list.
                displayedCountries = (List<Country>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return displayedCountries.size();
    }
    public List<Country> getDisplayedCountries() {
        return this.displayedCountries;
    }
    @Override
    public void onBindViewHolder(@NonNull CountryCodeAdapter.CountryViewHolder holder, int position) {
        Country country = displayedCountries.get(position);
        holder.nameView.setText(country.getName());
    }

    @NonNull
    @Override
    public CountryCodeAdapter.CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country_code, parent, false);
        return new CountryViewHolder(view);
    }

    protected static class CountryViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView nameView;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvItemCountryName);
        }
    }
}
