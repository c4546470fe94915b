/*
 * Robolectric tests of CheckoutDeliveryLocationActivity, a map picker that centres on the Location
 * extra, writes an address for the map's centre into acDeliveryAddress as the camera moves, and
 * returns a result on Done. Setup reuses PaymentActivityTest to log in and fill a one-item cart,
 * and seeds CurrentBooking with a city and an address. With request code 2, Done is expected to
 * save a moved pin to CurrentBooking and the server cart, cancel when the address is unchanged,
 * and refuse a pin outside the city with a toast. With 48, the address and point are only handed
 * back in the result Intent and the cart is left as it was.
 */
package com.veldedor;

import static com.veldedor.PaymentActivityTest.api;
import static com.veldedor.PaymentActivityTest.userJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.daba.users.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.singleton.CurrentBooking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckoutDeliveryLocationActivityTest {

    /**
     * MAIN_STREET and OAK_AVENUE lie close together inside the delivery area; the tests expect
     * RIVERSIDE to geocode to a Riverside address that the cart's store does not deliver to.
     */
    private static final LatLng MAIN_STREET = new LatLng(40.713, -74.0055);
    private static final LatLng OAK_AVENUE = new LatLng(40.715, -74.009);
    private static final LatLng RIVERSIDE = new LatLng(40.758, -73.9855);

    @Before
    public void setUp() throws Exception {
        // Later asserts find the cart's first destination address equal to the 12 Main Street text
        // that is also set into CurrentBooking here.
        PaymentActivityTest.prepare();
        PaymentActivityTest.cart(1);
        CurrentBooking.getInstance().setCity1("Springfield");
        CurrentBooking.getInstance().setDeliveryAddress("12 Main Street, Springfield");
    }

    @Test
    public void donePutsTheMovedPinOnTheCart() throws Exception {
        // The camera starts exactly on the Location extra.
        CheckoutDeliveryLocationActivity screen = open(2, "12 Main Street, Springfield", MAIN_STREET);
        GoogleMap map = map(screen);
        assertEquals(MAIN_STREET, map.getCameraPosition().target);

        // performCameraDrag moves the camera as a user's drag would; the reverse geocoding is
        // asynchronous, so the test waits for the field text.
        map.performCameraDrag(OAK_AVENUE);
        assertTrue(AppTestSupport.idleUntil(() -> address(screen).contains("Oak Avenue, Springfield")));
        // The full geocoded text is kept because it can hold more than the street name, and Done
        // is expected to save exactly this text.
        String address = address(screen);
        screen.findViewById(R.id.btnDone).performClick();
        // After a real move, Done does not finish at once, so the test idles until it does; in the
        // unchanged case below it finishes immediately.
        assertTrue(AppTestSupport.idleUntil(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        CurrentBooking booking = CurrentBooking.getInstance();
        assertEquals(address, booking.getDeliveryAddress());
        assertEquals(OAK_AVENUE, booking.getDeliveryLatLng());
        assertEquals(1, booking.getDestinationAddresses().size());
        // Reads the cart back from the backend to confirm the save reached the server, where the
        // location is stored as a [latitude, longitude] list.
        Addresses saved = api().getCart(userJson()).execute().body().getDestinationAddresses().get(0);
        assertEquals(address, saved.getAddress());
        assertEquals(List.of(40.715, -74.009), saved.getLocation());
        assertEquals("Demo User", saved.getUserDetails().getName());
    }

    @Test
    public void theSameAddressChangesNothingAndAPointOutsideTheCityIsRefused() throws Exception {
        // the pin stays where the cart's address is: the geocoded text is saved once
        CheckoutDeliveryLocationActivity first = open(2, "12 Main Street, Springfield", MAIN_STREET);
        // Even on the cart's own point, opening the screen replaces the passed-in text with a
        // geocoded address ending in United States, and Done saves that once.
        assertTrue(AppTestSupport.idleUntil(() -> address(first).endsWith("United States")));
        first.findViewById(R.id.btnDone).performClick();
        assertTrue(AppTestSupport.idleUntil(first::isFinishing));
        String saved = CurrentBooking.getInstance().getDeliveryAddress();
        assertTrue(saved.contains("Main Street, Springfield"));

        // opened again there, Done leaves without a change
        CheckoutDeliveryLocationActivity again = open(2, saved, MAIN_STREET);
        assertTrue(AppTestSupport.idleUntil(() -> saved.equals(address(again))));
        // Lets any pending work settle after the text matches, so Done compares against the final
        // address.
        AppTestSupport.idleFor(200);
        again.findViewById(R.id.btnDone).performClick();
        assertTrue(again.isFinishing());
        // An unchanged address finishes straight away with RESULT_CANCELED instead of RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());

        // a pin in another city is not delivered by the cart's store
        CheckoutDeliveryLocationActivity far = open(2, saved, MAIN_STREET);
        map(far).performCameraDrag(RIVERSIDE);
        assertTrue(AppTestSupport.idleUntil(() -> address(far).contains("Riverside")));
        far.findViewById(R.id.btnDone).performClick();
        // The refusal is a toast: the screen stays open, and both CurrentBooking and the server
        // cart keep the earlier saved address.
        assertTrue(AppTestSupport.idleUntil(() -> "No delivery at this location".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(far.isFinishing());
        assertEquals(saved, CurrentBooking.getInstance().getDeliveryAddress());
        assertEquals(saved, api().getCart(userJson()).execute().body().getDestinationAddresses().get(0).getAddress());
    }

    @Test
    public void aCourierPointIsHandedBackUnsaved() throws Exception {
        // Request code 48 with an empty address: the result carries the text under address and the
        // point under Location, and the cart keeps the setup address.
        CheckoutDeliveryLocationActivity screen = open(48, "", MAIN_STREET);
        map(screen).performCameraDrag(OAK_AVENUE);
        assertTrue(AppTestSupport.idleUntil(() -> address(screen).contains("Oak Avenue")));
        screen.findViewById(R.id.btnDone).performClick();
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(address(screen), result.getStringExtra("address"));
        assertEquals(OAK_AVENUE, result.getParcelableExtra("Location"));
        assertEquals("12 Main Street, Springfield", api().getCart(userJson()).execute().body()
                .getDestinationAddresses().get(0).getAddress());
    }

    @Test
    public void withoutALocationThePickerStillOpensItsMap() {
        // With a null Location extra the map still becomes ready and can be dragged.
        CheckoutDeliveryLocationActivity screen = open(48, "", null);
        map(screen).performCameraDrag(OAK_AVENUE);
        assertTrue(AppTestSupport.idleUntil(() -> address(screen).contains("Oak Avenue")));
    }

    /**
     * setup() runs the activity through create, start and resume; idleFor(100) then lets the main
     * looper run the work posted during startup.
     */
    private static CheckoutDeliveryLocationActivity open(int requestCode, String address, LatLng location) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutDeliveryLocationActivity.class)
                .putExtra("request_code", requestCode).putExtra("address", address).putExtra("Location", location);
        CheckoutDeliveryLocationActivity screen =
                Robolectric.buildActivity(CheckoutDeliveryLocationActivity.class, intent).setup().get();
        AppTestSupport.idleFor(100);
        return screen;
    }

    /**
     * getMapAsync delivers the GoogleMap through a callback, so it is caught in a one-element
     * array and the test idles until it arrives.
     */
    static GoogleMap map(Activity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) screen.findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        assertTrue(AppTestSupport.idleUntil(() -> map[0] != null));
        return map[0];
    }

    private static String address(Activity screen) {
        return ((TextView) screen.findViewById(R.id.acDeliveryAddress)).getText().toString();
    }
}
