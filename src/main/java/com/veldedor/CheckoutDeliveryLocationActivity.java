/*
 * Lets the user pick a delivery point, either by moving a Google map or by typing an address, and
 * then either saves it to the server against the cart or hands it back to the caller, depending on
 * the request code in the launching intent. Camera and text feed each other: when the camera
 * settles after a user move, its centre is reverse-geocoded into the text box, and choosing an
 * autocomplete suggestion forward-geocodes the text and animates the camera there. The mapTouched
 * flag stops the second path from setting off the first. deliveryLatLng and deliveryAddress hold
 * the current choice that the done button acts on. A locationRequested flag in the location helper
 * gates the my-location button, and the paths that finish that work clear it.
 */
package com.veldedor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daba.users.R;
import com.veldedor.adapter.PlacesAutocompleteAdapter;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomEventMapView;
import com.veldedor.component.CustomFontAutoCompleteView;
import com.veldedor.component.CustomFontButton;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.datamodels.CartUserDetail;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.LocationHelper;
import com.veldedor.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.RectangularBounds;

import com.google.android.gms.tasks.OnSuccessListener;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-ready, location, and click listener, so the views and the location helper
 * all call back into this single instance.
 */
public class CheckoutDeliveryLocationActivity extends BaseActivity implements OnMapReadyCallback, LocationHelper.LocationCallback {
    /**
     * True means the next camera idle came from the user and should be reverse-geocoded;
     * geocodeAddress sets it false before moving the camera itself, and every idle sets it back to
     * true.
     */
    private boolean mapTouched = true;
    /**
     * Current delivery point, taken from the intent extras, the settled camera centre, or a
     * geocoded suggestion; it is what the done button saves or returns.
     */
    private LatLng deliveryLatLng;
    private ImageView targetLocationView, clearAddressView;
    private CustomEventMapView mapView;
    private CustomFontAutoCompleteView addressAutoComplete;
    private CustomFontButton doneButton;
    private GoogleMap map;
    private ConfirmDialog permissionDialog;
    /**
     * Read from the extras with a default of 2, and it picks what done does: 2 saves to the
     * server, while 48 or 46 return the choice to the caller.
     */
    private int requestCode;
    /**
     * Set only by the geocode callbacks, so it can differ from the text box until a lookup
     * finishes.
     */
    private String deliveryAddress;
    private LocationHelper locationHelper;
    private PlacesAutocompleteAdapter placesAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_delivery_location);
        setupToolbar();
        setTitle(getString(R.string.text_delivery_location));
        bindViews();
        setupListeners();
        // MapView needs each lifecycle event forwarded, and onResume, onPause and onDestroy below
        // do the same.
        mapView.onCreate(savedInstanceState);
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallback(this);
        initAddressInput();
        if (getIntent().getExtras()!=null) {
            // The stored location is only a starting camera target here; onMapReady moves the
            // camera to it once the map exists.
            requestCode = getIntent().getExtras().getInt("request_code", 2);
            deliveryLatLng = getIntent().getExtras().getParcelable("Location");
            // Passing false as the filter flag keeps the prefilled address from opening the
            // suggestion list.
            this.addressAutoComplete.setText(getIntent().getExtras().getString("address"), false);
        }

    }

    protected void bindViews() {
        mapView = findViewById(R.id.mapView);
        addressAutoComplete = findViewById(R.id.acDeliveryAddress);
        targetLocationView = findViewById(R.id.ivTargetLocation);
        clearAddressView = findViewById(R.id.ivClearDeliveryAddressTextMap);
        doneButton = findViewById(R.id.btnDone);

    }

    protected void setupListeners() {
        // The map arrives later in onMapReady, so the map field stays null until then and map code
        // must not run before it.
        mapView.getMapAsync(this);
        targetLocationView.setOnClickListener(this);
        clearAddressView.setOnClickListener(this);
        clearAddressView.setVisibility(View.GONE);
        doneButton.setOnClickListener(this);

        addressAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while there is text, and hides it again when the
                // field is emptied, including by the clear button.
                clearAddressView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Updates run from onStart to onStop only, so they stop while the screen is not visible.
        locationHelper.startLocationUpdates();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    protected void onPause() {
        // The map is paused before the activity's own pause, the reverse of the order onResume
        // uses.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Listeners are set before the first camera move, so the idle that follows that move is
        // already caught and, with mapTouched still true, reverse-geocodes the starting point.
        setupMapListeners();
        // Without a location in the extras the camera stays where the map starts.
        if (deliveryLatLng == null) return;
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(deliveryLatLng);
        // Zoom 17 is used for every camera move in this screen.
        builder.zoom(17);
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    private void setupMapListeners() {

        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Returning true marks the click as handled, so the map skips its default behaviour of
        // centring the marker and showing its info window.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            boolean consumeMarkerClick = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                return consumeMarkerClick;
            }
        });

        // A settled camera is the single point where map movement turns into an address.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Logger.log("IS_MAP_TOUCHED", String.valueOf(mapTouched));
                // For example, after the user drags the map, the centre (for example 12.97, 77.59)
                // becomes deliveryLatLng and is sent for reverse geocoding.
                if (mapTouched) {
                    deliveryLatLng = map.getCameraPosition().target;
                    reverseGeocode(deliveryLatLng);

                }
                // Reset after every idle, so one skipped idle from geocodeAddress is followed by
                // normal handling of the next user move.
                mapTouched = true;
            }
        });


    }

    /**
     * Called once location permission is in place; the done work ends by clearing the helper's
     * locationRequested flag, so the target button can be used again.
     */
    public void moveMapToLocation(final boolean animateChanges, LatLng location) {
        // A null location falls back to the last known device position. If that is also null, the
        // map does not move, and the requested flag is cleared all the same.
        if (location==null) {
            this.locationHelper.getLastLocation(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location!=null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        CameraPosition.Builder builder = new CameraPosition.Builder();
                        builder.target(latLng);
                        builder.zoom(17);
                        CameraPosition cameraPosition = builder.build();
                        if (animateChanges) {
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        } else {
                            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    }
                    locationHelper.setLocationRequested(false);
                }
            });
        }else {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(location);
            builder.zoom(17);
            CameraPosition cameraPosition = builder.build();
            if (animateChanges) {
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            // Cleared on this path too, so a move to a known point also reopens the target button.
            locationHelper.setLocationRequested(false);
        }
    }


    /**
     * Sends one destination address for the current cart and updates the local booking only after
     * the server reports success.
     */
    private void saveDeliveryAddress(final LatLng location, final String address) {

        final Addresses destinationAddress = new Addresses();
        JSONObject requestObj = new JSONObject();
        try {
            destinationAddress.setAddress(address);
            destinationAddress.setCity(currentBooking.getCity1());
            destinationAddress.setAddressType("destination");
            destinationAddress.setNote("");
            destinationAddress.setUserType(7);
            // The server takes the point as a two-element list with latitude first and longitude
            // second.
            ArrayList<Double> locations = new ArrayList<>();
            locations.add(location.latitude);
            locations.add(location.longitude);
            destinationAddress.setLocation(locations);
            CartUserDetail cartUserDetail = new CartUserDetail();
            cartUserDetail.setEmail(userPrefs.getEmail());
            cartUserDetail.setCountryPhoneCode(userPrefs.getCountryPhoneCode());
            cartUserDetail.setName(userPrefs.getFirstName() + " " + userPrefs.getLastName());
            cartUserDetail.setPhone(userPrefs.getPhoneNumber());
            destinationAddress.setUserDetails(cartUserDetail);
            ArrayList<Addresses> addressList = new ArrayList<>();
            addressList.add(destinationAddress);

            // The body holds the address as a one-element array next to the cart id.
            requestObj.put("destination_addresses", ApiClient.toJsonArray(addressList));
            requestObj.put("cart_id", currentBooking.getCartId());
            AppUtils.showProgressDialog(this, false);
        } catch (JSONException e) {
            Logger.logThrowable("DELIVERY_LOCATION_ACTIVITY", e);
        }
        // The request is sent even if building the JSON threw, in which case the body holds
        // whatever fields were added before the exception.
        ApiClient.getRetrofit().create(ApiInterface.class).changeDeliveryAddress(ApiClient.jsonObjectToRequestBody(requestObj)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {

                AppUtils.dismissProgressDialog();
                Logger.log("DELIVERY_CITY", ApiClient.toJson(response.body()));
                // Nothing is shown or changed here when isSuccessful is false; only the progress
                // dialog is dismissed.
                if (apiManager.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        currentBooking.setDeliveryAddress(address);
                        currentBooking.setDeliveryLatLng(location);
                        // The destination list is emptied before the new entry is set, so the
                        // booking keeps just this one destination.
                        currentBooking.getDestinationAddresses().clear();
                        currentBooking.setDestinationAddresses(destinationAddress);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), CheckoutDeliveryLocationActivity.this);
                    }
                }
            }


            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                Logger.logThrowable("DELIVERY_LOCATION_ACTIVITY", t);
                AppUtils.dismissProgressDialog();

            }
        });


    }

    /**
     * Checks the platform permission: if either coarse or fine access is already granted the map
     * moves at once; otherwise it asks for both under request code 2, which
     * onRequestPermissionsResult handles.
     */
    private void ensureLocationPermission(final boolean animateChanges, final LatLng location) {
        //check permission
        if (ContextCompat.checkSelfPermission(this, Manifest
                .permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                            .permission.ACCESS_COARSE_LOCATION}, 2);
        } else {
            moveMapToLocation(animateChanges, location);
        }
    }

    /**
     * Clears the field after dismissing, so showPermissionDialog builds a fresh dialog next time.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }


    /**
     * Forward-geocodes the typed or chosen address and moves the camera there without letting the
     * resulting idle overwrite the text.
     */
    private void geocodeAddress(final String address) {
        HashMap<String, String> params = new HashMap<>();
        params.put("address", address);
        params.put("key", userPrefs.getGoogleApiKey());
        AppUtils.showProgressDialog(this, false);
        new ApiClient().createRetrofit("https://maps.googleapis.com/maps/").create(ApiInterface.class).getGoogleGeocode(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {
                        AppUtils.dismissProgressDialog();
                        HashMap<String, String> geoCodeResponse = apiManager.parseGoogleGeocode(response);
                        if (geoCodeResponse!=null) {
                            // The parsed values come back as strings, so "lat" and "lng" are
                            // turned into doubles here.
                            deliveryLatLng = new LatLng(Double.valueOf(geoCodeResponse.get("lat")), Double.valueOf(geoCodeResponse.get("lng")));
                            if (deliveryLatLng != null) {
                                // Set just before animating, so the idle after this move skips
                                // reverseGeocode and the chosen suggestion text stays in the box.
                                mapTouched = false;
                                CameraPosition.Builder builder = new CameraPosition.Builder();
                                builder.target(deliveryLatLng);
                                builder.zoom(17);
                                CameraPosition cameraPosition = builder.build();
                                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                locationHelper.setLocationRequested(false);
                            }
                            // The address saved is the text in the box, not a formatted address
                            // from the response.
                            deliveryAddress = addressAutoComplete.getText().toString();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.logThrowable("DELIVERY_LOCATION_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();

                    }
                });


    }

    /**
     * Turns a point into an address by sending "lat,lng" to the geocoding service, then updates
     * the text box and the autocomplete country filter.
     */
    private void reverseGeocode(final LatLng latLng) {
        HashMap<String, String> params = new HashMap<>();
        // For example, latitude 12.97 and longitude 77.59 are sent as "12.97,77.59".
        params.put("latlng", latLng.latitude + "," + latLng.longitude);
        params.put("key", userPrefs.getGoogleApiKey());
        AppUtils.showProgressDialog(this, false);
        new ApiClient().createRetrofit("https://maps.googleapis.com/maps/").create(ApiInterface.class).getGoogleGeocode(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {
                        AppUtils.dismissProgressDialog();
                        HashMap<String, String> geoCodeResponse = apiManager.parseGoogleGeocode(response);
                        if (geoCodeResponse!=null) {
                            // deliveryLatLng is set again here, so the point and its address are
                            // updated together only when the lookup parsed.
                            deliveryLatLng = latLng;
                            deliveryAddress = geoCodeResponse.get("formatted_address");
                            setAddressText(geoCodeResponse.get("formatted_address"));
                            // Suggestions are then limited to the country of the chosen point.
                            applyCountryFilter(geoCodeResponse.get("country_code"));
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.logThrowable("DELIVERY_LOCATION_ACTIVITY", t);
                        AppUtils.dismissProgressDialog();

                    }
                });


    }

    /**
     * Only the first result is checked; it matches the fine-location entry, which comes first in
     * both request arrays.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //permission granted
            moveMapToLocation(true, null);
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            //permission denied
            locationHelper.setLocationRequested(false);
            // The explanation dialog appears only if the platform would show a rationale for both
            // permissions; otherwise any open dialog is closed and no further request is made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(CheckoutDeliveryLocationActivity.this, android.Manifest
                    .permission.ACCESS_COARSE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale
                    (CheckoutDeliveryLocationActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                showPermissionDialog();

            } else {
                //permanently denied!
                dismissPermissionDialog();
            }
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // React on the user's response (granted/not granted)
        if (grantResults.length > 0 && requestCode == 2) {
            // Only request code 2, the one used by ensureLocationPermission and the retry button,
            // is handled, and an empty result array is ignored.
            handlePermissionResult(grantResults);
        }
    }

    /**
     * Attaches the places suggestion adapter, so choosing a suggestion geocodes the full text now
     * in the box.
     */
    private void initAddressInput() {
        addressAutoComplete = findViewById(R.id.acDeliveryAddress);
        placesAdapter = new PlacesAutocompleteAdapter(this);
        addressAutoComplete.setAdapter(placesAdapter);
        addressAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                geocodeAddress(addressAutoComplete.getText().toString());
            }
        });

    }

    /**
     * The early return stops a second dialog from stacking on one that is already showing.
     */
    private void showPermissionDialog() {

        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog(this, getResources().getString(R.string.text_attention),
                getResources().getString(R.string.msg_reason_for_permission_location), getString(R
                .string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onClickLeftButton() {
                dismissPermissionDialog();


            }

            @Override
            public void onClickRightButton() {

                // Retry asks again under the same code 2, so the answer goes back through
                // handlePermissionResult.
                ActivityCompat.requestPermissions(CheckoutDeliveryLocationActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                                .permission.ACCESS_COARSE_LOCATION}, 2);
                dismissPermissionDialog();
            }

        };
        permissionDialog.show();

    }

    /**
     * Writes geocoder output into the box without it being treated as a new search.
     */
    private void setAddressText(String text) {
        // Focus is turned off during the write and turned back on afterwards, so the field does
        // not take focus from a programmatic change.
        addressAutoComplete.setFocusable(false);
        addressAutoComplete.setFocusableInTouchMode(false);
        //call this to skip search the address again
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The two-argument setText with filtering off needs API 17; older devices fall back to
            // plain setText.
            addressAutoComplete.setText(text, false);
        } else {
            addressAutoComplete.setText(text);
        }
        addressAutoComplete.setFocusable(true);
        addressAutoComplete.setFocusableInTouchMode(true);
    }

    /**
     * Limits suggestions to the given country and, once the last known device location arrives,
     * biases them toward a zero-size rectangle at that point.
     */
    private void applyCountryFilter(String countryCode) {
        if (placesAdapter != null) {
            placesAdapter.setCountry(countryCode);
            locationHelper.getLastLocation(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        // Both corners are the same point, for example (12.97, 77.59) to (12.97,
                        // 77.59), so the bias is a single spot, not an area.
                        RectangularBounds bounds = RectangularBounds.newInstance(latLng, latLng);
                        placesAdapter.setLocationBias(bounds);
                    }

                }
            });
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // On connection the country filter comes from the booking, until a reverse geocode
        // replaces it.
        applyCountryFilter(currentBooking.getCountryCode());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivTargetLocation:
                //if already locating location
                if (!locationHelper.isLocationRequested()) {
                    // Set before asking, so repeat taps while a request is running are ignored
                    // until a later step clears the flag.
                    locationHelper.setLocationRequested(true);
                    // Both the success and fallback callbacks lead to the same permission check
                    // and map move.
                    locationHelper.requestLocationPermission(this, 32, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            ensureLocationPermission(true, null);
                        }
                    }, new LocationHelper.PermissionFallback() {
                        @Override
                        public void onFallback() {
                            ensureLocationPermission(true, null);
                        }
                    });
                }
                break;
            case R.id.btnDone:
                // If the text still equals the booking's saved address, done acts like back and
                // returns RESULT_CANCELED; otherwise other request codes fall through with no
                // action.
                if (TextUtils.equals(currentBooking.getDeliveryAddress(), this.addressAutoComplete.getText().toString())) {
                    onBackPressed();
                } else if (requestCode == 2) {
                    // Saves the last geocoded point and address, which can differ from the text if
                    // the user typed without choosing a suggestion.
                    saveDeliveryAddress(this.deliveryLatLng, this.deliveryAddress);
                } else if (this.requestCode == 48 || this.requestCode == 46) {
                    // The caller gets the choice back under the same "address" and "Location" keys
                    // that onCreate reads.
                    Intent data = new Intent();
                    data.putExtra("address", this.deliveryAddress);
                    data.putExtra("Location", this.deliveryLatLng);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            case R.id.ivClearDeliveryAddressTextMap:
                // Clearing the text fires onTextChanged, which hides this button again.
                addressAutoComplete.getText().clear();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The result is set before the superclass call, because that call finishes the activity.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        // The slide transition is applied after finishing so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Handles the answer for request code 32, the code that was passed to the location helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 32:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The map moves without animation here, unlike the animated move from a
                        // direct tap.
                        ensureLocationPermission(false, null);
                        break;
                    case Activity.RESULT_CANCELED:
                        // Cancelling only clears the flag, so the target button works again
                        // without moving the map.
                        locationHelper.setLocationRequested(false);

                        break;
                }
                break;
        }
    }
}
