// Stand-in for the Places SDK's PlacesClient (the SDK is not served here). Got from
// Places.createClient, which answers from the place list in places.json.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}
