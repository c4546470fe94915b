// Stand-in for the Places SDK's entry point (the real one asks Google's servers): its PlacesClient
// answers autocomplete queries from the place list /places.json on the classpath
// (stubs/resources/places.json: name, address, city, country_code, lat, lng per place).
// A place matches when the query is a case-insensitive part of its name, its address or
// "name, address"; at most 5 come back, nearest to the location bias first.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Places {
    private static final int MAX_PREDICTIONS = 5;

    private static String apiKey;
    private static List<PlaceEntry> placeList;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new LocalPlacesClient();
    }

    private static synchronized List<PlaceEntry> loadPlaces() throws IOException, JSONException {
        if (placeList == null) {
            InputStream in = Places.class.getResourceAsStream("/places.json");
            if (in == null) {
                throw new IOException("places.json is not on the classpath");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            List<PlaceEntry> places = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                places.add(new PlaceEntry(o.getString("name"), o.getString("address"),
                        o.getString("country_code"), new LatLng(o.getDouble("lat"), o.getDouble("lng"))));
            }
            placeList = places;
        }
        return placeList;
    }

    private static final class PlaceEntry {
        final String name;
        final String address;
        final String countryCode;
        final LatLng latLng;

        PlaceEntry(String name, String address, String countryCode, LatLng latLng) {
            this.name = name;
            this.address = address;
            this.countryCode = countryCode;
            this.latLng = latLng;
        }
    }

    private static final class LocalPlacesClient implements PlacesClient {
        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
                FindAutocompletePredictionsRequest request) {
            List<PlaceEntry> places;
            try {
                // The list is read and filtered right here on the caller's thread, and the task
                // comes back already finished, unlike the SDK, which queries its servers in the
                // background; only the listener calls are posted to the main thread.
                places = loadPlaces();
            } catch (IOException | JSONException e) {
                return Tasks.forException(e);
            }
            String query = request.getQuery().toLowerCase(Locale.ROOT);
            String country = request.getCountry();
            List<PlaceEntry> matches = new ArrayList<>();
            for (PlaceEntry place : places) {
                if (country != null && !country.isEmpty() && !country.equalsIgnoreCase(place.countryCode)) {
                    continue;
                }
                String full = (place.name + ", " + place.address).toLowerCase(Locale.ROOT);
                if (full.contains(query)) {
                    matches.add(place);
                }
            }
            RectangularBounds bias = request.getLocationBias();
            if (bias != null) {
                final double centerLat = (bias.getSouthwest().latitude + bias.getNortheast().latitude) / 2;
                final double centerLng = (bias.getSouthwest().longitude + bias.getNortheast().longitude) / 2;
                Collections.sort(matches, new Comparator<PlaceEntry>() {
                    @Override
                    public int compare(PlaceEntry a, PlaceEntry b) {
                        return Float.compare(distance(a), distance(b));
                    }

                    private float distance(PlaceEntry place) {
                        float[] result = new float[1];
                        Location.distanceBetween(centerLat, centerLng,
                                place.latLng.latitude, place.latLng.longitude, result);
                        return result[0];
                    }
                });
            }
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (PlaceEntry place : matches.subList(0, Math.min(MAX_PREDICTIONS, matches.size()))) {
                predictions.add(new AutocompletePrediction(place.name, place.address, request.getQuery()));
            }
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        }
    }
}
