/*
 * Drives an order to status 17 and opens the provider-tracking screen from the order screen. The
 * test then checks the map: it shows a provider marker and a drop marker, and the provider marker
 * is asked for again on a timer and ends nearer the drop. Last, the call button must dial the
 * provider's phone. The order id from TrackingTestSupport ties the backend state read by
 * orderStatus to what the two activities display.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.daba.users.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.veldedor.component.CustomEventMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProviderTrackActivityTest {

    /**
     * Plain Euclidean distance in degrees, used only to compare two distances, so the earth's
     * curvature does not matter; for example (0,0) and (3,4) give 5.
     */
    private static double distance(LatLng a, LatLng b) {
        return Math.hypot(a.latitude - b.latitude, a.longitude - b.longitude);
    }

    @Test
    public void theProviderMovesTowardsTheDropAndCanBeCalled() {
        String orderId = TrackingTestSupport.placeOrder();
        // Moves the backend order to status 17 before the track screen opens; the next lines wait
        // until tvGetCode is shown before clicking llOrderOnWay.
        TrackingTestSupport.advanceTo(orderId, 17);
        OrderTrackActivity track = AppTestSupport.<OrderTrackActivity>launch(TrackingTestSupport.trackIntent(orderId)).get();
        AppTestSupport.idleUntil(() -> track.findViewById(R.id.tvGetCode).isShown());
        track.findViewById(R.id.llOrderOnWay).performClick();
        // The click only records the started intent on the track screen's shadow; launching that
        // intent gives ProviderTrackActivity the extras the order screen put in it.
        ActivityController<ProviderTrackActivity> controller = AppTestSupport.launch(shadowOf(track).getNextStartedActivity());
        ProviderTrackActivity providerTrack = controller.get();

        // getMapAsync hands the map to a callback, so a one-element array carries it out of the
        // lambda, which may only capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((CustomEventMapView) providerTrack.findViewById(R.id.customEventMapView)).getMapAsync(m -> map[0] = m);
        // The first position is asked for at once: provider and drop markers appear.
        assertTrue(AppTestSupport.idleUntil(() -> map[0] != null && map[0].getMarkers().size() == 2));
        // The test relies on marker order: index 0 is the provider, index 1 the drop.
        Marker provider = map[0].getMarkers().get(0);
        LatLng drop = map[0].getMarkers().get(1).getPosition();
        assertEquals(new LatLng(40.725, -74.009), drop);
        LatLng first = provider.getPosition();
        String name = TrackingTestSupport.orderStatus(orderId).getAsJsonObject("provider").get("name").getAsString();
        assertEquals(name, ((TextView) providerTrack.findViewById(R.id.tvProviderName)).getText().toString());

        // Every 5 s the position is asked for again; the marker slides to it.
        assertTrue(AppTestSupport.idleUntil(() -> {
            // Each pass moves the main looper clock on by 5 s so the polling timer can fire;
            // idleUntil repeats this until the marker has left its first position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return !provider.getPosition().equals(first);
        }));
        // The new position must be closer to the drop than the first one, not merely different.
        assertTrue(distance(provider.getPosition(), drop) < distance(first, drop));

        providerTrack.findViewById(R.id.ivCallProvider).performClick();
        Intent dial = shadowOf(providerTrack).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        String phone = TrackingTestSupport.orderStatus(orderId).getAsJsonObject("provider").get("phone").getAsString();
        assertEquals(Uri.parse("tel:" + phone), dial.getData());
        assertNotEquals("", phone);
        // Drives the activity through pause, stop and destroy so its teardown runs within this
        // test.
        controller.pause().stop().destroy();
    }
}
