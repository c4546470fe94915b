/*
 * Lets the user choose a delivery point on an embedded map and pick either immediate or scheduled
 * delivery, keeping the choice in the CurrentBooking singleton. The camera is moved to the device
 * location, to a favourite address returned by another screen, or to an autocomplete suggestion
 * geocoded through the Maps geocoding web service. When the camera comes to rest the point is
 * reverse geocoded, unless the move came from geocoding. loadDeliveryStores then sends the address
 * parts to the store-list endpoint and shows either the order controls or a no-delivery message.
 * Done closes the screen only once stores are known and, in scheduled mode, a date and time are
 * set.
 */
package com.veldedor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.daba.users.R;
import com.veldedor.adapter.PlacesAutocompleteAdapter;
import com.veldedor.animation.HeightAnimation;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomEventMapView;
import com.veldedor.component.CustomFontAutoCompleteView;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontCheckBox;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.responsemodels.DeliveryStoreResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.persistentroomdata.address.AddressEntity;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.LocationHelper;
import com.veldedor.utils.Logger;
import com.veldedor.utils.ScheduleOrder;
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

import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives LocationHelper's connection callbacks and the map-ready callback. onClick handles the
 * views registered in bindListeners and the toolbar icon. The helper's locationRequested flag is
 * set on a target tap and cleared after a camera move, a denied permission or a cancelled location
 * result, so only one location request runs at a time.
 */
public class DeliveryLocationActivity extends BaseActivity implements LocationHelper.LocationCallback, OnMapReadyCallback {


    /**
     * Created once by setupAddressAutocomplete; setAdapterCountry does nothing while it is still
     * null.
     */
    private PlacesAutocompleteAdapter placesAdapter;
    private LocationHelper locationHelper;
    /**
     * Stays null until onMapReady runs; every camera move and the idle listener go through it.
     */
    private GoogleMap map;
    private CustomFontAutoCompleteView addressInput;
    private CustomFontCheckBox asapCheckBox, scheduleCheckBox;
    private LinearLayout scheduleDateLayout, deliveryOrderLayout;
    private ImageView targetLocationButton, clearAddressButton, fullScreenButton;
    private CustomFontTextViewTitle scheduleDateText, scheduleTimeText;
    private FrameLayout mapFrame;
    private CustomFontButton doneButton;
    private CustomEventMapView mapView;
    private ConfirmDialog permissionDialog;
    private ConfirmDialog exitDialog;
    private CustomFontTextView noDeliveryText;
    /**
     * The camera target read the last time the camera stopped with reverse geocoding enabled.
     */
    private LatLng cameraTarget;
    // false while the camera moves to a geocoded address, so that it is not reverse geocoded again
    private boolean reverseGeocodeOnMove = true;
    /**
     * Locality from the most recent geocode or reverse geocode result.
     */
    private String locality;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_location);
        setupToolbar();
        setTitle(getString(R.string.text_delivery_location));
        setRightIcon2(R.drawable.fav_address, this);
        // Views are looked up before listeners are attached and before setScheduleMode, which
        // writes to them.
        bindViews();
        bindListeners();
        // MapView needs the activity lifecycle forwarded to it; this call passes the saved state,
        // and onResume, onPause and onDestroy forward the rest.
        mapView.onCreate(savedInstanceState);
        locationHelper = new LocationHelper(this);
        // Routes onConnected here, which moves the camera to the booking's saved position.
        locationHelper.setLocationCallback(this);
        setupAddressAutocomplete();
        // Restores the ASAP or scheduled controls from the booking, so a schedule picked earlier
        // is shown again.
        setScheduleMode(currentBooking.isFutureOrder());
        locationHelper.startLocationUpdates();
    }

    /**
     * Binds listeners for the views.
     */
    protected void bindListeners() {
        // The map arrives later in onMapReady, so map is still null when this returns.
        mapView.getMapAsync(this);
        asapCheckBox.setOnClickListener(this);
        scheduleCheckBox.setOnClickListener(this);
        scheduleDateText.setOnClickListener(this);
        scheduleTimeText.setOnClickListener(this);
        targetLocationButton.setOnClickListener(this);
        clearAddressButton.setOnClickListener(this);
        // Hidden at start; the watcher below shows it only while the input holds text.
        clearAddressButton.setVisibility(View.GONE);
        fullScreenButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setAddressText and the clear button, so the clear
                // icon follows the text length.
                if (s.length() > 0)
                    clearAddressButton.setVisibility(View.VISIBLE);
                else
                    clearAddressButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Listener method for the views
     *
     * @param view :view
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarRightIcon2:
                // Opens the favourite address list; request code 49 is matched in
                // onActivityResult, which moves the camera to the returned address.
                Intent intent = new Intent(this, FavouriteAddressActivity.class);
                intent.putExtra("address", true);
                startActivityForResult(intent, 49);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.ivFullScreen:
                toggleMapSize();
                break;
            case R.id.ivTargetLocation:
                // Repeated taps are ignored while the flag is set; it is cleared by
                // moveMapToLocation, by a denied permission, or by a cancelled result for request
                // code 32.
                if (!locationHelper.isLocationRequested()) {
                    locationHelper.setLocationRequested(true);
                    // The success and fallback paths both go through moveToLocationWithPermission,
                    // which asks for permission when neither location permission is held and
                    // otherwise animates to the last known location.
                    locationHelper.requestLocationPermission(this, 32, new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    moveToLocationWithPermission(true, null);
                                }
                            },
                            new LocationHelper.PermissionFallback() {
                                @Override
                                public void onFallback() {
                                    moveToLocationWithPermission(true, null);
                                }
                            });
                }
                break;
            case R.id.ivClearDeliveryAddressTextMap:
                // Clearing the text also hides the clear icon through the text watcher; the chosen
                // point and the store list stay as they were.
                addressInput.getText().clear();
                break;
            case R.id.cbAsps:
                // Switching to ASAP discards any picked date and time, since
                // setScheduleMode(false) sets the schedule to null.
                setScheduleMode(false);
                break;
            case R.id.cbScheduleOrder:
                // Each tap starts a fresh schedule in the booking's time zone, dropping earlier
                // picks; the mode then follows what isFutureOrder reports for it.
                currentBooking.setSchedule(new ScheduleOrder(CurrentBooking.getInstance().getTimeZone()));
                setScheduleMode(currentBooking.isFutureOrder());
                break;
            case R.id.tvScheduleDate:
                pickScheduleDate();
                break;
            case R.id.tvScheduleTime:
                pickScheduleTime();
                break;
            case R.id.btnDone:
                // The store list is the one loaded for the last chosen point; with none, the point
                // counts as invalid and the screen stays open.
                if (!CurrentBooking.getInstance().getDeliveryStoreList().isEmpty()) {
                    /*check if schedule date selected or not
                    if schedule option as future selected*/
                    if ((scheduleDateLayout.getVisibility() == View.VISIBLE) &&
                            !(currentBooking.isFutureOrder() && !TextUtils.isEmpty(currentBooking.getSchedule().getSelectedDate())
                                    && !TextUtils.isEmpty(currentBooking.getSchedule().getSelectedTime()))) {
                        AppUtils.showToast(getResources().getString(R.string.msg_plz_select_schedule_date_first), this);
                    } else {
                        finishScreen();
                    }
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid_place_address), this);
                }
                break;

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Method will be trigger when location changed
     *
     * @param location : Location
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Stores the ready map and configures it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The camera-idle listener set here drives reverse geocoding and store loading for every
        // camera move.
        setupMapListeners();

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Moves without animation to the booking's saved position; when that is null
        // moveMapToLocation falls back to the last known device location.
        moveToLocationWithPermission(false, CurrentBooking.getInstance().getCurrentLatLng());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 32:
                // Code 32 is the one given to requestLocationPermission for the target button.
                // After an OK result updates are stopped and started again one second later on
                // this thread's looper.
                if (resultCode == Activity.RESULT_OK) {
                    locationHelper.stopLocationUpdates();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            locationHelper.startLocationUpdates();
                        }
                    }, 1000);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // On cancel the flag is cleared so the target button can start a new request.
                    locationHelper.setLocationRequested(false);

                }
                break;
            case 49:
                // Code 49 comes from the favourite list, whose coordinates arrive as strings and
                // are parsed to doubles. The camera move then reaches the idle listener, which
                // reverse geocodes the point and loads stores.
                if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                    AddressEntity address = data.getExtras().getParcelable("address");
                    LatLng addressLatLng = new LatLng(Double.parseDouble(address.getLatitude()), Double.parseDouble(address.getLongitude()));
                    moveMapToLocation(false, addressLatLng);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when neither location permission is held and no stores are
        // loaded; in every other case the screen just closes.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && CurrentBooking.getInstance().getDeliveryStoreList().isEmpty()) {
            showExitDialog();
        } else {
            finishScreen();
        }
    }

    @Override
    protected void onBackClicked() {
        // The toolbar back arrow follows the same rules as the system back key.
        onBackPressed();
    }

    /**
     * Returns to the screen that opened this one; when this screen is the task root (opened from
     * the splash or welcome screen with a cleared task) there is none, so Home is opened instead.
     */
    private void finishScreen() {
        if (isTaskRoot()) {
            openHome();
        } else {
            finish();
            // The slide directions are the reverse of those used when opening the favourite list.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // MapView is paused before the activity's own pause, the reverse order of onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        // Stops the location updates started in onCreate when the screen goes away.
        locationHelper.stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array means the request was interrupted and is ignored. Code 2 is the
        // one used by moveToLocationWithPermission and the rationale dialog.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 2:
                    onLocationPermissionResult(grantResults);
                    break;
            }
        }
    }

    protected void bindViews() {
        // addressInput is looked up again in setupAddressAutocomplete and gets the same view.
        mapView = findViewById(R.id.mapView);
        addressInput = findViewById(R.id.acDeliveryAddress);
        scheduleDateLayout = findViewById(R.id.llScheduleDate);
        scheduleCheckBox = findViewById(R.id.cbScheduleOrder);
        asapCheckBox = findViewById(R.id.cbAsps);
        scheduleDateText = findViewById(R.id.tvScheduleDate);
        scheduleTimeText = findViewById(R.id.tvScheduleTime);
        targetLocationButton = findViewById(R.id.ivTargetLocation);
        clearAddressButton = findViewById(R.id.ivClearDeliveryAddressTextMap);
        mapFrame = findViewById(R.id.mapFrameLayout);
        deliveryOrderLayout = findViewById(R.id.llDeliveryOrder);
        fullScreenButton = findViewById(R.id.ivFullScreen);
        doneButton = findViewById(R.id.btnDone);
        noDeliveryText = findViewById(R.id.tvNoDeliveryFound);
    }

    /**
     * Centres the camera at zoom 17 on the given point, or on the last known device location when
     * cameraLatLng is null, animating only when asked. Both branches clear the locationRequested
     * flag once the camera step runs; with no last location the camera stays put but the flag is
     * still cleared. The camera idle that follows a move leads to reverse geocoding.
     */
    public void moveMapToLocation(final boolean animation, LatLng cameraLatLng) {
        if (cameraLatLng == null) {
            locationHelper.getLastLocation(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        CameraPosition.Builder builder = new CameraPosition.Builder().target(latLng);
                        builder.zoom(17);
                        CameraPosition cameraPosition = builder.build();
                        if (animation) {
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        } else {
                            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    }
                    locationHelper.setLocationRequested(false);
                }
            });
        } else {

            CameraPosition.Builder builder = new CameraPosition.Builder().target(cameraLatLng);
            builder.zoom(17);
            CameraPosition cameraPosition = builder.build();
            if (animation) {
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            locationHelper.setLocationRequested(false);
        }
    }

    /**
     * Configures the map and sets up some listeners.
     */
    private void setupMapListeners() {
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Returning true marks each marker click as handled, so the map's default marker
        // behaviour, centring and info window, does not run.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            boolean enabled = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                return enabled;
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Logger.log("IS_MAP_TOUCHED", String.valueOf(reverseGeocodeOnMove));
                // A move started by geocodeAddress arrives with the flag false and is skipped; the
                // flag is then set back so the next move, by drag or by code, is reverse geocoded.
                if (reverseGeocodeOnMove) {
                    Logger.log("CAMERA_CHANGE", "called");
                    cameraTarget = map.getCameraPosition().target;
                    reverseGeocode(cameraTarget);
                }
                reverseGeocodeOnMove = true;
            }
        });
    }

    /**
     * Configures required attributes while enabling/disabling schedule mode
     *
     * @param isScheduleModeOn : {true : enabling, false : disabling}
     */
    private void setScheduleMode(boolean isScheduleModeOn) {
        if (isScheduleModeOn) {
            scheduleCheckBox.setChecked(true);
            scheduleDateLayout.setVisibility(View.VISIBLE);

            //In this case resets asap checked
            asapCheckBox.setChecked(false);
            // Shows the stored date and time when present and the prompt strings otherwise, so
            // reopening the screen keeps earlier picks.
            scheduleDateText.setText(!TextUtils.isEmpty(currentBooking.getSchedule().getSelectedDate()) ?
                    currentBooking.getSchedule().getSelectedDate() : getResources().getString(R.string.text_schedule_a_date));
            scheduleTimeText.setText(!TextUtils.isEmpty(currentBooking.getSchedule().getSelectedTime()) ?
                    currentBooking.getSchedule().getSelectedTime() : getResources().getString(R.string.text_set_time));
        } else {
            asapCheckBox.setChecked(true);
            scheduleCheckBox.setChecked(false);
            scheduleDateLayout.setVisibility(View.GONE);

            // reset schedule
            currentBooking.setSchedule(null);
        }
    }

    /**
     * Requests the location permission if it's not given, otherwise moves the map to the given
     * or the last known location.
     */
    private void moveToLocationWithPermission(final boolean animate, @Nullable LatLng cameraLatLng) {
        // The request is made only when both coarse and fine are missing; holding either one goes
        // straight to the camera move. Code 2 brings the answer to onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    2);
        } else {
            moveMapToLocation(animate, cameraLatLng);

        }
    }

    /**
     * Dismisses the LOCATION permission Dialog, if it's currently opened by the activity.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            // Setting the field to null lets showPermissionRationale build a new dialog next time.
            permissionDialog = null;
        }
    }


    /**
     * Toggles the mapViews size to be of full screen and of small one by default.
     */
    private void toggleMapSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // location of the view (done button) on the screen
        int[] doneButtonLocation = new int[2];
        doneButton.getLocationOnScreen(doneButtonLocation);

        // location of the view (map) on the screen
        int[] mapLocation = new int[2];
        mapView.getLocationOnScreen(mapLocation);

        // Span from the map's top to the done button's top; for example a map top at 400 px and a
        // button top at 1600 px give 1200 px.
        int height = doneButtonLocation[1] - mapLocation[1];
        Animation heightAnimation;
        // The current layout height decides the direction: at the small dimension the animation
        // gets the span first and the small size second, otherwise the reverse; both run linearly
        // for 300 ms.
        if (mapFrame.getLayoutParams().height == (getResources().getDimensionPixelSize(R.dimen.dimen_map_size_small))) {
            heightAnimation = new HeightAnimation(mapFrame, height, getResources().getDimensionPixelSize(R.dimen.dimen_map_size_small));
            heightAnimation.setInterpolator(new LinearInterpolator());
        } else {
            heightAnimation = new HeightAnimation(mapFrame, getResources().getDimensionPixelSize(R.dimen.dimen_map_size_small), height);
            heightAnimation.setInterpolator(new LinearInterpolator());
        }

        heightAnimation.setDuration(300);
        mapFrame.startAnimation(heightAnimation);
    }

    /**
     * loads the delivery stores list against geocoded values of source address
     *
     * @param countryOfSource    country of source
     * @param countryCodeOfSource country code of that country
     * @param cityOfSource       city of source
     * @param districtOfSource   district of source address
     * @param stateOfSource      state of source address
     * @param selectedLocation   selectedLatLng
     * @param address            formatted address returned from google api
     * @param cityCode           city code
     */
    private void loadDeliveryStores(String countryOfSource, String countryCodeOfSource, String cityOfSource,
                                    String districtOfSource, String stateOfSource, LatLng selectedLocation, String address, String cityCode) {

        // Address and point are stored in the booking before the city check, so they follow each
        // chosen point even when no request is sent.
        CurrentBooking.getInstance().setCurrentAddress(address);
        CurrentBooking.getInstance().setCurrentLatLng(selectedLocation);

        // A request is sent only when the city differs from the booking's current city or no
        // booking city id is set; moving within the same city with an id already set keeps the
        // existing store list. The exit dialog clears that id, which forces the next request.
        if (!TextUtils.equals(CurrentBooking.getInstance().getCurrentCity(), cityOfSource) ||
                TextUtils.isEmpty(CurrentBooking.getInstance().getBookCityId())) {
            // The city is recorded before the response arrives, so a failed request is not retried
            // for the same city while a booking city id is set.
            CurrentBooking.getInstance().setCurrentCity(cityOfSource);

            AppUtils.showProgressDialog(this, false);
            JSONObject jsonObject = new JSONObject();
            // Counts how many of city, district and state are non-empty; each empty one is sent as
            // an empty string.
            int cityCount = 0;
            try {
                jsonObject.put("user_id", userPrefs.getUserId());
                jsonObject.put("cart_unique_token", userPrefs.getCartUniqueToken());
                jsonObject.put("server_token", userPrefs.getServerToken());
                jsonObject.put("country", countryOfSource);
                jsonObject.put("country_code_2", countryCodeOfSource);
                jsonObject.put("country_code", countryCodeOfSource);
                jsonObject.put("latitude", selectedLocation.latitude);
                jsonObject.put("longitude", selectedLocation.longitude);
                jsonObject.put("city_code", cityCode);
                if (TextUtils.isEmpty(cityOfSource))
                    jsonObject.put("city1", "");
                else {
                    jsonObject.put("city1", cityOfSource);
                    cityCount++;
                }
                if (TextUtils.isEmpty(districtOfSource))
                    jsonObject.put("city2", "");
                else {
                    jsonObject.put("city2", districtOfSource);
                    cityCount++;
                }
                if (TextUtils.isEmpty(stateOfSource))
                    jsonObject.put("city3", "");
                else {
                    jsonObject.put("city3", stateOfSource);
                    cityCount++;
                }
                // With all three empty (count 0) a toast warns about the address, but the request
                // is still sent.
                if (cityCount == 0)
                    AppUtils.showToast(getResources().getString(R.string.msg_not_get_proper_address), this);

            } catch (JSONException jsonException) {
                Logger.logThrowable("DELIVERY_LOCATION_ACTIVITY", jsonException);
            }
            // Uses the app's default Retrofit client; the geocoding calls build a separate one for
            // the Maps host.
            ApiInterface service = ApiClient.getRetrofit().create(ApiInterface.class);
            Call<DeliveryStoreResponse> call = service.getDeliveryStoreList
                    (ApiClient.jsonObjectToRequestBody(jsonObject));
            call.enqueue(new Callback<DeliveryStoreResponse>() {
                @Override
                public void onResponse(Call<DeliveryStoreResponse> call, Response<DeliveryStoreResponse> response) {
                    Logger.log("DELIVERY_CITY", ApiClient.toJson(response.body()));
                    // parseDeliveryStore closes the progress dialog shown before the request.
                    if (apiManager.parseDeliveryStore(response)) {
                        // With stores, the ordering controls and the done button are shown;
                        // otherwise only the no-delivery message.
                        deliveryOrderLayout.setVisibility(View.VISIBLE);
                        noDeliveryText.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                    } else {
                        deliveryOrderLayout.setVisibility(View.GONE);
                        noDeliveryText.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<DeliveryStoreResponse> call, Throwable throwable) {
                    Logger.logThrowable("DELIVERY_LOCATION_ACTIVITY", throwable);
                    // On failure the store views keep whatever visibility they had.
                    AppUtils.dismissProgressDialog();
                }
            });

        } else {
            // Closes the progress dialog opened by the geocoding caller, since no request follows
            // here.
            AppUtils.dismissProgressDialog();
            Logger.log("HOME_FRAGMENT", "CurrentCity and selectedCity are same");
        }
    }

    /**
     * geocode address to get lat, long
     *
     * @param address address string
     */
    private void geocodeAddress(String address) {
        HashMap<String, String> params = new HashMap<>();
        params.put("address", address);
        // The app's stored Maps key is sent with each geocoding call.
        params.put("key", userPrefs.getGoogleApiKey());

        AppUtils.showProgressDialog(this, false);
        // A separate Retrofit instance aimed at the Maps host; address and latlng lookups share
        // the same endpoint and differ only in their query parameters.
        final ApiInterface service = new ApiClient().createRetrofit("https://maps.googleapis.com/maps/").create(ApiInterface.class);
        Call<ResponseBody> call = service.getGoogleGeocode(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null result means nothing usable came back; otherwise the map holds lat, lng
                // and named address parts as strings.
                HashMap<String, String> results = apiManager.parseGoogleGeocode(response);
                if (results != null) {
                    LatLng addressLatLng = new LatLng(Double.valueOf(results.get("lat")), Double.valueOf(results.get("lng")));
                    // Set before the animation so the idle callback it causes skips reverse
                    // geocoding; stores are loaded directly below instead.
                    reverseGeocodeOnMove = false;
                    CameraPosition.Builder builder = new CameraPosition.Builder().target(addressLatLng);
                    builder.zoom(17);
                    CameraPosition cameraPosition = builder.build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    locationHelper.setLocationRequested(false);
                    locality = results.get("locality");
                    // The input text, not a formatted address, becomes the booking address here.
                    loadDeliveryStores(results.get("country"),
                            results.get("country_code"), results.get("locality"),
                            results.get("administrative_area_level_2"), results.get("administrative_area_level_1"), addressLatLng,
                            addressInput.getText().toString(), results.get("city_code"));
                } else {
                    // No place found: nothing else closes the progress dialog opened above.
                    AppUtils.dismissProgressDialog();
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
     * reverse geocodes given LatLng and sets the address to the fields accordingly.
     *
     * @param selectedLocation latlng to revers
     */
    private void reverseGeocode(final LatLng selectedLocation) {
        // This local HashMap named map hides the GoogleMap field inside this method.
        HashMap<String, String> map = new HashMap<>();
        // Coordinates are joined with a comma; for example 12.5 and 77.25 become "12.5,77.25".
        map.put("latlng", (selectedLocation.latitude) + "," + (selectedLocation.longitude));
        map.put("key", userPrefs.getGoogleApiKey());

        AppUtils.showProgressDialog(this, false);
        final ApiInterface service = new ApiClient().createRetrofit("https://maps.googleapis.com/maps/").create(ApiInterface.class);
        Call<ResponseBody> call = service.getGoogleGeocode(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HashMap<String, String> results = apiManager.parseGoogleGeocode(response);
                if (results != null) {
                    locality = results.get("locality");
                    // Fills the input with the formatted address without opening suggestions.
                    setAddressText(results.get("formatted_address"));
                    loadDeliveryStores(results.get("country"),
                            results.get("country_code"), results.get("locality"),
                            results.get("administrative_area_level_2"), results.get("administrative_area_level_1"), selectedLocation,
                            results.get("formatted_address"), results.get("city_code"));
                    // Restricts later autocomplete suggestions to this point's country.
                    setAdapterCountry(results.get("country_code"));
                } else {
                    AppUtils.dismissProgressDialog();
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
     * handles the user's response acquired after asking to give location permission.
     * 1. If it's granted, the map moves to show coordinates user's current location is in
     * 2. If it's denied and a rationale should be shown, a Confirm dialog is shown to help user
     * understand the reason of permission
     * 3. Otherwise the permission dialog is dismissed
     *
     * @param grantResults : grant results of the permission request
     */
    private void onLocationPermissionResult(int[] grantResults) {

        // Only the first result is read; it belongs to fine location, listed first in both
        // requests.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            moveMapToLocation(true, null);
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            locationHelper.setLocationRequested(false);
            // The rationale is shown only when the system asks for one for both permissions.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionRationale();
            } else {
                dismissPermissionDialog();
            }
        }
    }

    /**
     * Sets the AddressAutocomplete with the required params
     */
    private void setupAddressAutocomplete() {
        // Guarded so the adapter and item listener are set only once.
        if (placesAdapter == null) {
            addressInput = findViewById(R.id.acDeliveryAddress);
            placesAdapter = new PlacesAutocompleteAdapter(this);
            addressInput.setAdapter(placesAdapter);
            addressInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The chosen suggestion has already replaced the input text when this runs, so
                    // that text is what gets geocoded.
                    geocodeAddress(addressInput.getText().toString());
                }
            });
        }
    }

    /**
     * open a date selection dialog
     */
    private void pickScheduleDate() {
        // Does nothing outside scheduled mode; after a pick the label is refreshed from the
        // schedule's selected date.
        if (currentBooking.isFutureOrder()) {
            currentBooking.getSchedule().showDatePicker(this, new ScheduleOrder.DateSelectListener() {

                @Override
                public void onDateSelected(Calendar calendar) {
                    scheduleDateText.setText(currentBooking.getSchedule().getSelectedDate());
                }
            }, false);
        }
    }

    /**
     * Shows a Dialog for user to understand the reason why LOCATION permission is needed
     */
    private void showPermissionRationale() {
        // Keeps at most one rationale dialog on screen.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        // The left button gives up; the right button asks again with code 2 and then closes the
        // dialog.
        permissionDialog = new ConfirmDialog(this, getResources().getString(R.string.text_attention),
                getResources().getString(R.string.msg_reason_for_permission_location),
                getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onClickLeftButton() {
                dismissPermissionDialog();
            }

            @Override
            public void onClickRightButton() {
                ActivityCompat.requestPermissions(DeliveryLocationActivity.this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        2);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * open a Time selection dialog
     */
    private void pickScheduleTime() {
        // Does nothing outside scheduled mode; after a pick the label is refreshed from the
        // schedule's selected time.
        if (currentBooking.isFutureOrder()) {
            currentBooking.getSchedule().showTimePicker(this, new ScheduleOrder.TimeSelectListener() {
                @Override
                public void onTimeSelected(Calendar calendar) {
                    scheduleTimeText.setText(currentBooking.getSchedule().getSelectedTime());
                }
            }, 0);
        }
    }

    /**
     * sets given address to the address input edit text, and disables the Filtering while doing so
     *
     * @param text formatted address to be set
     */
    private void setAddressText(String text) {
        // Focus is turned off for the update and restored right after it.
        addressInput.setFocusable(false);
        addressInput.setFocusableInTouchMode(false);
        // The two-argument setText with false exists from API 17; older devices use the plain one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            addressInput.setText(text, false);
        else
            addressInput.setText(text);
        addressInput.setFocusable(true);
        addressInput.setFocusableInTouchMode(true);
    }

    /**
     * Sets the country of the autocomplete adapter and biases it to the last known location.
     */
    private void setAdapterCountry(String countryCode) {
        // Runs only once setupAddressAutocomplete has created the adapter.
        if (placesAdapter != null) {
            placesAdapter.setCountry(countryCode);
            locationHelper.getLastLocation(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        // Both corners are the same point, so the bias is a zero-size box at the
                        // last known location.
                        RectangularBounds rectangularBounds = RectangularBounds.newInstance(latLng, latLng);
                        placesAdapter.setLocationBias(rectangularBounds);
                    }
                }
            });
        }
    }

    protected void showExitDialog() {
        // Returns early while a dialog is showing; otherwise a new one is built on each call.
        if (exitDialog != null && exitDialog.isShowing())
            return;

        exitDialog = new ConfirmDialog(this, getResources().getString(R.string.text_exit),
                getResources().getString(R.string.msg_are_you_sure),
                getResources().getString(R.string.text_cancel), getResources().getString(R.string.text_ok)) {
            @Override
            public void onClickLeftButton() {
                dismiss();
            }

            @Override
            public void onClickRightButton() {
                dismiss();
                // Clearing the booking city id makes loadDeliveryStores send a request next time,
                // even for the same city.
                CurrentBooking.getInstance().setBookCityId("");
                // Closes this activity and those below it in the task that share its affinity.
                finishAffinity();
            }
        };
        exitDialog.show();
    }

}
