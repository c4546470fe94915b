/*
 * Supplies Google Places autocomplete predictions to a filterable list widget such as an
 * AutoCompleteTextView. The Filter hands each typed constraint to fetchPredictions, which sends an
 * asynchronous Places request biased by the location bounds and country set beforehand. The
 * success listener replaces the shared predictions list and refreshes the adapter, and getView
 * renders each prediction with its matched text in bold. The session token created in the
 * constructor is attached to every request this adapter sends.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.daba.users.R;
import com.veldedor.utils.Logger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlacesAutocompleteAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    /**
     * Shared by the Filter, the response listener and getView; each successful response replaces
     * its contents wholesale rather than merging.
     */
    private ArrayList<AutocompletePrediction> predictions;
    private List<Place.Field> placeFields;
    /**
     * Both stay null until their setters are called, and each later request uses whatever value
     * they hold when it is built.
     */
    private RectangularBounds locationBias;
    private String country;
    /**
     * Reused across getView calls; it only points at the holder of the row currently being bound.
     */
    private PlaceViewHolder viewHolder;
    /**
     * Passed to the prediction text getters so the parts of the text that match the query are
     * rendered bold.
     */
    private CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    private AutocompleteSessionToken sessionToken;
    PlacesClient placesClient;

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    private class PlaceViewHolder {
        TextView placeName, placeAddress;
    }

    public PlacesAutocompleteAdapter(Context context) {
        // Places is initialized with the API key first because createClient below needs an
        // initialized Places SDK.
        Places.initialize(context, context.getResources().getString(R.string.GOOGLE_ANDROID_API_KEY));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placesClient = Places.createClient(context);
        sessionToken = AutocompleteSessionToken.newInstance();
        predictions = new ArrayList<>();
        placeFields = Arrays.asList(new Place.Field[]{Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG});
    }

    private void fetchPredictions(CharSequence constraint) {
        FindAutocompletePredictionsRequest request =
                FindAutocompletePredictionsRequest.builder()
                        .setLocationBias(locationBias)
                        .setCountry(country)
                        .setSessionToken(sessionToken)
                        .setQuery(constraint.toString())
                        .build();

        // The call returns at once; results arrive later through the listeners below.
        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                        // Clearing before adding keeps only the latest response's predictions, so
                        // getCount and getItem reflect what the last successful request returned.
                        predictions.clear();
                        predictions.addAll(response.getAutocompletePredictions());
                        notifyDataSetChanged();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // On failure the list keeps the previous predictions and no refresh is triggered.
                Logger.logException("AutoComplete", e);
            }
        });
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        // Positions index the list filled by the last response, so a position must be below
        // getCount.
        return predictions.get(position);
    }

    public void setLocationBias(RectangularBounds bias) {
        this.locationBias = bias;
    }

    /**
     * The country applies only to requests built after this call.
     */
    public void setCountry(String country) {
        this.country = country;

    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {

                // Predictions become their full text with no styling, so the text field receives
                // plain text when a row is chosen.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint sends no request and returns empty results with count 0.
                if (constraint != null) {
                    // fetchPredictions does not wait for the response, so the values reported
                    // below are the list left by the previous response; the fresh list reaches the
                    // view through the success listener's own refresh.
                    fetchPredictions(constraint);
                    if (predictions != null) {
                        filterResults.values = predictions;
                        filterResults.count = predictions.size();
                    }
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With count 0 the adapter is invalidated instead of refreshed, telling the widget
                // its current data is no longer valid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated and its holder stored as the view's tag; recycled rows recover the
        // holder from that tag instead of searching the view again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_autocomplete_list, parent, false);
            viewHolder = new PlaceViewHolder();
            viewHolder.placeName = convertView.findViewById(R.id.tvPlaceName);
            viewHolder.placeAddress = convertView.findViewById(R.id.tvPlaceAddress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlaceViewHolder) convertView.getTag();
        }

        AutocompletePrediction place = getItem(position);

        viewHolder.placeName.setText(place.getPrimaryText(boldStyle));
        viewHolder.placeAddress.setText(place.getSecondaryText(boldStyle));
        return convertView;
    }


}
