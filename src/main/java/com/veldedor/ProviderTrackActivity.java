/*
 * Shows a map that follows the provider delivering an active order, with the provider's name,
 * photo, rating, order number and estimated time in the header. onCreate reads two parcelable
 * extras from the intent and fills the header, and getMapAsync later supplies googleMap. Between
 * onStart and onStop a single-thread scheduler posts a message to pollHandler every 5 seconds, and
 * the handler runs fetchProviderLocation on the main thread. Each successful response places or
 * slides the provider marker, keeps a drop marker at the first destination address, appends to
 * routePoints, and pans the camera toward the provider with the reported bearing.
 */
package com.veldedor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daba.users.R;
import com.veldedor.component.CustomEventMapView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.responsemodels.ActiveOrderResponse;
import com.veldedor.models.responsemodels.ProviderLocationResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.ui.LatLngInterpolator;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.GlideHelper;
import com.veldedor.utils.Logger;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderTrackActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Set by startLocationPolling and cleared by stopLocationPolling. It keeps a second onStart
     * from creating another scheduler, and it keeps a stop without a start from touching an
     * executor that was never made.
     */
    public boolean isPolling;

    /**
     * Read from the "order_id" extra. It supplies the id sent with each location request, the
     * delivery type, the store name and the total time.
     */
    private Order order;
    /**
     * Every point given to the markers, in arrival order. fitMapBounds frames the whole list, so
     * the framing includes the provider's earlier positions as well as the latest one.
     */
    private ArrayList<LatLng> routePoints;
    /**
     * Must exist before startLocationPolling runs. onCreate creates it, and onStart always comes
     * after onCreate.
     */
    private Handler pollHandler;
    /**
     * A new executor is made on each start, because a shut-down executor cannot be scheduled
     * again.
     */
    private ScheduledExecutorService locationExecutor;

    /**
     * Null until onMapReady. fetchProviderLocation returns early while it is null, so no marker or
     * camera code runs before the map exists.
     */
    private GoogleMap googleMap;
    private Marker dropMarker;
    /**
     * Created on the first successful fix and slid to new positions afterwards. Its null state is
     * what marks the first fix in updateMapMarkers.
     */
    private Marker providerMarker;

    private CustomFontTextView ratingView;
    private CustomFontTextView orderNumberView;
    private CustomFontTextView estTimeView;
    private CustomFontTextViewTitle providerNameView;
    private ImageView profileImage;
    private ImageView callButton;
    /**
     * Set in bindOrderDetails from the first destination address, before polling starts in
     * onStart, so the first fix already has a drop position.
     */
    private LatLng destinationLatLng;
    /**
     * Read from the "order" extra. It supplies the provider id, profile, rating, phone and
     * destination addresses.
     */
    private ActiveOrderResponse activeOrder;
    private ImageView targetLocationButton;
    private CustomEventMapView mapView;
    private boolean isCameraIdle = true;


    /**
     * Slides the marker from where it is now to toPosition over 3000 ms on a linear time curve.
     * The interpolator computes the position for each animated fraction from 0 to 1. With polls 5
     * s apart, one slide normally ends before the next fix starts another. A null marker does
     * nothing.
     */
    private void animateMarker(final Marker marker, final LatLng toPosition, final
    LatLngInterpolator latLngInterpolator, float bearing) {
        if (marker != null) {
            // The start is captured once, so every frame interpolates from the same origin rather
            // than from the marker's already moving position.
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);
            float startRotation = marker.getRotation();
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.setDuration(3000L);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // An exception in one frame is swallowed so the remaining frames still run.
                    try {
                        float fraction = animation.getAnimatedFraction();
                        final LatLng newPosition = latLngInterpolator.interpolate(fraction, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);
                    } catch (Exception ex) {
                        // ignored
                    }
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Leaves both fields null when the intent has no extras. bindOrderDetails dereferences both,
     * so the caller must supply the "order" and "order_id" parcelables.
     */
    private void loadOrderFromIntent() {
        if (getIntent().getExtras() != null) {
            activeOrder = getIntent().getParcelableExtra("order");
            order = getIntent().getParcelableExtra("order_id");
        }
    }

    /**
     * Posts one location request. On success it moves the markers and the camera. On a non-success
     * body it shows the error code. On a transport failure it only dismisses the progress dialog,
     * and the next poll, 5 s later, is the retry. Until the map is ready no request is posted, so
     * the first poll that finds it ready places the markers.
     */
    private void fetchProviderLocation() {
        if (googleMap == null) return;
        // A JSONException only skips the remaining put calls. The request is still sent with
        // whatever keys were added before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", activeOrder.getProviderId());
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("order_id", order.getId());
        } catch (JSONException e) {
            Logger.logException("PROVIDER_TRACK_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getProviderLocation
                (ApiClient.jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<ProviderLocationResponse>() {
            @Override
            public void onResponse(Call<ProviderLocationResponse> call, Response<ProviderLocationResponse> response) {
                // When isSuccessful rejects the response, nothing further happens in this
                // callback, and the next tick asks again.
                if (ProviderTrackActivity.this.apiManager.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        float bearing = (float) response.body().getBearing();
                        // The location list holds latitude at index 0 and longitude at index 1.
                        LatLng latLng = new LatLng(response.body().getProviderLocation().get(0), response.body()
                                .getProviderLocation().get(1));
                        // The field destinationLatLng holds the first destination address, so it is
                        // passed as the drop position. The fresh latLng is the provider.
                        ProviderTrackActivity.this.updateMapMarkers(latLng, destinationLatLng, bearing, response.body().getMapPinImageUrl());
                        ProviderTrackActivity.this.moveCamera(bearing, latLng);
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), ProviderTrackActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProviderLocationResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds it. onCreate calls
     * this on the main thread, so the map and view updates that follow each message stay on that
     * thread, although the messages come from the scheduler's own thread.
     */
    private void initPollHandler() {
        pollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ProviderTrackActivity.this.fetchProviderLocation();
            }
        };
    }

    /**
     * Fills the header and destinationLatLng from the two intent objects. It must run after
     * loadOrderFromIntent and before the first poll.
     */
    private void bindOrderDetails() {
        // Delivery type 2 shows the fixed title "Courier" instead of the store name.
        ProviderTrackActivity.this.setTitle((order.getDeliveryType() == 2) ?
                "Courier" : order.getStoreName());

        String orderNumber = getResources().getString(R.string.text_order_number) + " #" + activeOrder
                .getUniqueId();
        orderNumberView.setText(orderNumber);

        // The provider image path is relative, so it is prefixed with the media host. The same
        // placeholder drawable shows while the image loads and when loading fails.
        GlideHelper.with(this).load("https://media.shop.example/" + activeOrder
                .getProvider()
                .getImageUrl()).placeholder
                (ResourcesCompat.getDrawable(getResources(), R
                        .drawable.profile_pic_placeholder, null)).error(ResourcesCompat.getDrawable(getResources(), R
                .drawable.profile_pic_placeholder, null)).into(profileImage);


        providerNameView.setText(activeOrder.getProvider().getName());
        ratingView.setText(String.valueOf(activeOrder.getProviderRate()));
        destinationLatLng = new LatLng(activeOrder.getDestinationAddresses().get(0).getLocation().get(0),
                activeOrder.getDestinationAddresses().get(0).getLocation().get(1));
        estTimeView.setText(getResources().getString(R.string
                .text_est_time) + " " + AppUtils.formatDurationHrMin(order.getTotalTime()));
    }

    /**
     * Frames every point in the list, with padding taken from dimen_map_bounce.
     * LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
     * callers must pass a non-empty list. newLatLngBounds with padding can also throw if the map
     * has not been laid out yet.
     */
    private void fitMapBounds(boolean shouldAnimate, ArrayList<LatLng> points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0, length = points.size(); i < length; i++) {
            builder.include(points.get(i));
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),
                getResources().getDimensionPixelSize(R.dimen
                        .dimen_map_bounce));
        // Both callers pass false, the target button and the first fix, so the view jumps instead
        // of animating.
        if (shouldAnimate) {
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * A null provider position changes nothing.
     */
    private void updateMapMarkers(LatLng providerLatLng, LatLng dropLatLng, float bearing, String pinImage) {
        if (providerLatLng != null) {
            // Set only when this call creates the provider marker, so the map is framed just once,
            // on the first fix.
            boolean isFirstTime = false;
            // Provider Marker
            if (providerMarker == null) {
                isFirstTime = true;
                providerMarker = googleMap.addMarker(new MarkerOptions()
                        .position(providerLatLng)
                        .title(getResources().getString(R.string.text_provider_location))
                );
                providerMarker.setAnchor(0.5f, 0.5f);
                // The pin URL is used only here, on the first fix. Pin URLs in later responses do
                // not change the icon.
                loadVehiclePin(pinImage);

            } else {
                // Later fixes slide the existing marker over 3000 ms rather than jumping it to the
                // new position.
                animateMarker(providerMarker, providerLatLng, new LatLngInterpolator.LinearFixedLatLngInterpolator(),
                        bearing);
            }
            // Each call appends. After three fixes with a drop position, the list holds six
            // points: three provider positions and the drop position three times.
            routePoints.add(providerLatLng);
            // Drop Marker
            if (dropLatLng != null) {
                if (dropMarker == null) {
                    // The drawable is turned into a Bitmap because
                    // BitmapDescriptorFactory.fromBitmap takes only a Bitmap.
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap
                            (AppCompatResources.getDrawable(this,
                                    R.drawable.ic_map_drop)));
                    dropMarker = googleMap.addMarker(new MarkerOptions()
                            .position(dropLatLng)
                            .title(getResources().getString(R.string.text_drop_location))
                            .icon(icon));
                } else
                    dropMarker.setPosition(dropLatLng);
                routePoints.add(dropLatLng);
            }

            // Any exception from fitMapBounds, such as one thrown when the map is not yet laid
            // out, is logged rather than ending the callback.
            if (isFirstTime)
                try {
                    fitMapBounds(false, routePoints);
                } catch (Exception ex) {
                    Logger.logException("PROVIDER_TRACK_ACTIVITY", ex);
                }
        }
    }

    /**
     * isCameraIdle is cleared when a camera animation starts and set again by both callbacks,
     * finished or cancelled. So at most one 3000 ms camera move runs at a
     * time, and fixes that arrive meanwhile leave the camera alone.
     */
    private void moveCamera(float bearing, LatLng latLng) {
        if (isCameraIdle) {
            isCameraIdle = false;
            // Starting from the current camera keeps the zoom and tilt. Only the bearing and
            // target are replaced.
            CameraPosition.Builder cameraPositionBuilder = CameraPosition.builder(googleMap.getCameraPosition());
            cameraPositionBuilder.bearing(bearing);
            cameraPositionBuilder.target(latLng);
            CameraPosition cameraPosition = cameraPositionBuilder.build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    ProviderTrackActivity.this.isCameraIdle = true;
                    Logger.log("CAMERA", "cancelling camera");
                }

                @Override
                public void onFinish() {
                    Logger.log("CAMERA", "FINISH");
                    ProviderTrackActivity.this.isCameraIdle = true;
                }
            });

        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * Sets the provider marker's icon. With an empty or null url, it uses the driver_car drawable
     * directly. Otherwise it downloads the image at the media host plus url and falls back to
     * driver_car if the download fails.
     */
    public void loadVehiclePin(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The chain centre-crops the image to vehicle_pin_width by vehicle_pin_height and
            // submits it at that same size. submit needs no view target, so the bitmap reaches the
            // marker only through the listener below.
            GlideHelper.with(this).asBitmap().load
                    ("https://media.shop.example/" + url).diskCacheStrategy
                    (DiskCacheStrategy.ALL).placeholder
                    (R.drawable.driver_car).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target,
                                 boolean isFirstResource) {
                    Logger.logException(getClass().getSimpleName(), exception);
                    Logger.log("VEHICLE_PIN", "Download failed");
                    // The null check covers calls made before the provider marker exists. In this
                    // class, the only call comes right after the marker is created.
                    if (ProviderTrackActivity.this.providerMarker != null) {
                        ProviderTrackActivity.this.providerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap
                                (AppCompatResources.getDrawable(ProviderTrackActivity.this,
                                        R.drawable.driver_car))));
                    }
                    // Returning true tells Glide that the listener handled the result, so the
                    // submit target is not notified. Setting the marker icon is the only use made
                    // of the outcome.
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    if (ProviderTrackActivity.this.providerMarker != null) {
                        ProviderTrackActivity.this.providerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(resource));
                    }
                    Logger.log("VEHICLE_PIN", "Download Successfully");
                    return true;
                }
            }).centerCrop()
                    .override(getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                            getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height))
                    .submit(getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                            getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height));
        } else {
            if (ProviderTrackActivity.this.providerMarker != null) {
                ProviderTrackActivity.this.providerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap
                        (AppCompatResources.getDrawable(ProviderTrackActivity.this,
                                R.drawable.driver_car))));
            }
        }
    }


    protected void bindViews() {
        profileImage = findViewById(R.id.ivRegisterProfileImage);
        callButton = findViewById(R.id.ivCallProvider);
        providerNameView = findViewById(R.id.tvProviderName);
        estTimeView = findViewById(R.id.tvOrderEstTime);
        ratingView = findViewById(R.id.tvProviderRatings);
        orderNumberView = findViewById(R.id.tvOrderNumber);
        mapView = findViewById(R.id.customEventMapView);
        targetLocationButton = findViewById(R.id.ivTargetLocation);
    }

    /**
     * Only stores the map. Markers wait for the next poll tick, at most 5 s away.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user, so no call permission is needed.
     */
    public void dialProvider() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + activeOrder.getProvider().getPhone()));
        startActivity(callIntent);
    }

    /**
     * getMapAsync delivers the map later through onMapReady. The map view must already have
     * received onCreate, which onCreate in this class forwards before calling this method.
     */
    protected void bindListeners() {
        callButton.setOnClickListener(this);
        mapView.getMapAsync(this);
        targetLocationButton.setOnClickListener(this);
    }

    /**
     * The scheduled task only posts a message, so the network request starts on the handler's
     * thread. An initial delay of 0 makes the first tick immediate. scheduleWithFixedDelay then
     * waits 5 s after each run ends, and each run lasts only as long as sending one message.
     */
    public void startLocationPolling() {
        if (!isPolling) {
            locationExecutor = Executors.newSingleThreadScheduledExecutor();
            locationExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Message pollMessage = pollHandler.obtainMessage();
                    pollHandler.sendMessage(pollMessage);
                }
            }, 0L, 5L, TimeUnit
                    .SECONDS);
            Logger.log("PROVIDER_TRACK_ACTIVITY", "Schedule Start");
            isPolling = true;
        }
    }

    /**
     * shutdown stops further periodic runs. The first wait gives an in-flight run up to 60 s;
     * after that, shutdownNow interrupts it and a second wait allows up to 60 s more. Messages
     * already queued on pollHandler are not removed here.
     */
    public void stopLocationPolling() {
        if (isPolling) {
            Logger.log("PROVIDER_TRACK_ACTIVITY", "Schedule Stop");
            locationExecutor.shutdown();
            try {
                if (!locationExecutor.awaitTermination(60L, TimeUnit.SECONDS)) {
                    locationExecutor.shutdownNow();
                    // Wait a while for tasks to respond to being cancelled
                    if (!locationExecutor.awaitTermination
                            (60L,
                                    TimeUnit.SECONDS)) {
                        Logger.log("PROVIDER_TRACK_ACTIVITY", "Pool did not terminate");
                    }
                }
            } catch (InterruptedException ie) {
                Logger.logException("PROVIDER_TRACK_ACTIVITY", ie);
                // (Re-)Cancel if current thread also interrupted
                locationExecutor.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
            // Cleared even when termination timed out, so the next onStart creates a new executor.
            isPolling = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCallProvider:
                dialProvider();
                break;
            case R.id.ivTargetLocation:
                // The list stays empty until the first successful fix, and fitMapBounds throws on
                // an empty list. A non-empty list also means googleMap is already set.
                if (!routePoints.isEmpty())
                    fitMapBounds(false, routePoints);
                break;
        }

    }

    /**
     * The order of steps matters. Views are bound before the map view receives onCreate,
     * getMapAsync runs after that, and the intent objects are loaded before bindOrderDetails reads
     * them. Polling starts later, in onStart, by which time routePoints exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_track);
        setupToolbar();
        bindViews();
        mapView.onCreate(savedInstanceState);
        bindListeners();
        initPollHandler();
        loadOrderFromIntent();
        bindOrderDetails();
        routePoints = new ArrayList<>();
    }


    /**
     * Each matching activity callback forwards its lifecycle call to the map view, as MapView
     * requires.
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Polling runs only between onStart and onStop, that is, while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.startLocationPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.stopLocationPolling();
    }
}
