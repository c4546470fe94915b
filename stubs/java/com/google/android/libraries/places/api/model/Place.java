// Stand-in for the Places SDK's Place (the SDK is not served here): only the field names a place
// lookup can ask for.
package com.google.android.libraries.places.api.model;

public abstract class Place {
    public enum Field {
        ID, NAME, LAT_LNG
    }
}
