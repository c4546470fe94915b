/*
 * Tests the saved-address screen in two uses: opened plainly to add, list and delete addresses,
 * and opened for a result from the delivery location screen to pick one. setUp clears the address
 * database and repository singletons and fills CurrentBooking with a fixed delivery location,
 * which the Add dialog saves under the typed title. open builds each screen with Robolectric and
 * idles briefly so the first load lands. The rows are then read from the RecyclerView.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.android.gms.maps.model.LatLng;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.persistentroomdata.address.AddressDatabase;
import com.veldedor.persistentroomdata.address.AddressEntity;
import com.veldedor.persistentroomdata.address.AddressRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FavouriteAddressActivityTest {

    /**
     * Used as the booking's location; a picked address returns its latitude as the string
     * "40.715".
     */
    private static final LatLng OAK_AVENUE = new LatLng(40.715, -74.009);

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        BackendServer.reset();
        // one database per test: the singletons would keep the previous test's file
        for (Class<?> type : new Class<?>[]{AddressDatabase.class, AddressRepository.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // the delivery location as the delivery location screen keeps it
        CurrentBooking booking = CurrentBooking.getInstance();
        booking.setCurrentAddress("143 Oak Avenue, Springfield, NY 10007, United States");
        booking.setCurrentLatLng(OAK_AVENUE);
        booking.setCountry("United States");
        booking.setCountryCode("US");
        booking.setCity1("Springfield");
        booking.setCity2("New York County");
        booking.setCity3("New York");
        // The city code travels with the saved address and comes back in a picked entity.
        booking.setCityCode("SPF");
    }

    @Test
    public void theDeliveryLocationIsSavedListedAndDeleted() {
        FavouriteAddressActivity screen = open(new Intent());
        // With the database empty, the empty-list label shows before anything is saved.
        assertTrue(AppTestSupport.idleUntil(() -> screen.findViewById(R.id.tvNoFavouriteAddress).getVisibility() == View.VISIBLE));
        saveCurrentAs(screen, "Home");
        assertTrue(AppTestSupport.idleUntil(() -> rows(screen).getChildCount() == 1));
        // A row shows the title, the address and a Delete button, in that order.
        assertEquals(List.of("Home", "143 Oak Avenue, Springfield, NY 10007, United States", "Delete"),
                AppTestSupport.visibleTexts(rows(screen).getChildAt(0)));
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoFavouriteAddress).getVisibility());

        // kept on the device, with the location details
        FavouriteAddressActivity again = open(new Intent());
        // A new screen shows the same row, so the address was stored in the database and not only
        // in the first screen.
        assertTrue(AppTestSupport.idleUntil(() -> rows(again).getChildCount() == 1));
        rows(again).getChildAt(0).findViewById(R.id.btnDeleteAddress).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> rows(again).getChildCount() == 0));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvNoFavouriteAddress).getVisibility());
        // A third screen finds nothing, so the delete was stored too.
        FavouriteAddressActivity empty = open(new Intent());
        assertTrue(AppTestSupport.idleUntil(() -> empty.findViewById(R.id.tvNoFavouriteAddress).getVisibility() == View.VISIBLE));
        assertEquals(0, rows(empty).getChildCount());
    }

    @Test
    public void aPickedAddressMovesTheDeliveryLocation() {
        FavouriteAddressActivity manage = open(new Intent());
        // An empty title is allowed; the row then has no title text.
        saveCurrentAs(manage, "");
        assertTrue(AppTestSupport.idleUntil(() -> rows(manage).getChildCount() == 1));
        // a row without a title shows the address only
        assertEquals(List.of("143 Oak Avenue, Springfield, NY 10007, United States", "Delete"),
                AppTestSupport.visibleTexts(rows(manage).getChildAt(0)));

        // The delivery location screen is opened with location granted, as in its own tests.
        AppTestSupport.grantLocation();
        DeliveryLocationActivity location = Robolectric.buildActivity(DeliveryLocationActivity.class).setup().get();
        location.findViewById(R.id.ivToolbarRightIcon2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(location).getNextStartedActivityForResult();
        // The request code the delivery screen uses when asking for a saved address.
        assertEquals(49, pick.requestCode);

        FavouriteAddressActivity picker = open(pick.intent);
        assertTrue(AppTestSupport.idleUntil(() -> rows(picker).getChildCount() == 1));
        // In pick mode rows have no Delete button and the toolbar Add is hidden.
        assertEquals(View.GONE, rows(picker).getChildAt(0).findViewById(R.id.btnDeleteAddress).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.tvToolbarRightBtn).getVisibility());
        // Tapping a row finishes with RESULT_OK and the chosen entity under "address".
        rows(picker).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        AddressEntity picked = shadowOf(picker).getResultIntent().getParcelableExtra("address");
        assertEquals("40.715", picked.getLatitude());
        assertEquals("SPF", picked.getCityCode());

        // The result is handed back to the waiting screen, which moves the camera exactly to the
        // saved point.
        shadowOf(location).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(OAK_AVENUE, CheckoutDeliveryLocationActivityTest.map(location).getCameraPosition().target);
        // The address text then comes from a geocode of that point, so only part of it is checked.
        assertTrue(AppTestSupport.idleUntil(() -> ((TextView) location.findViewById(R.id.acDeliveryAddress))
                .getText().toString().contains("Oak Avenue, Springfield")));
    }

    @Test
    public void aTapOnARowBeforeTheListRedrawsIsIgnored() {
        FavouriteAddressActivity screen = open(new Intent());
        saveCurrentAs(screen, "Home");
        saveCurrentAs(screen, "Work");
        assertTrue(AppTestSupport.idleUntil(() -> rows(screen).getChildCount() == 2));
        // The Work row view is kept from before the delete, so the taps below go to a row the
        // adapter has already moved.
        View work = rows(screen).getChildAt(1);
        rows(screen).getChildAt(0).findViewById(R.id.btnDeleteAddress).performClick();
        // The wait is on the adapter count, not the child count, so the taps land before the list
        // redraws.
        assertTrue(AppTestSupport.idleUntil(() -> rows(screen).getAdapter().getItemCount() == 1));
        work.findViewById(R.id.btnDeleteAddress).performClick();
        work.performClick();
        // Gives a wrongly handled tap time to delete or finish; the list must still show one row.
        AppTestSupport.idleFor(300);
        assertEquals(1, rows(screen).getChildCount());
    }

    private static FavouriteAddressActivity open(Intent intent) {
        // setClass keeps any extras of the given intent, such as the pick request, and points it
        // at this screen.
        intent.setClass(RuntimeEnvironment.getApplication(), FavouriteAddressActivity.class);
        FavouriteAddressActivity screen = Robolectric.buildActivity(FavouriteAddressActivity.class, intent).setup().get();
        // Short idle so the first load from the database can land.
        AppTestSupport.idleFor(100);
        return screen;
    }

    private static void saveCurrentAs(FavouriteAddressActivity screen, String title) {
        TextView add = screen.findViewById(R.id.tvToolbarRightBtn);
        // The toolbar's right button reads "Add" only in the plain, non-pick mode.
        assertEquals("Add", add.getText().toString());
        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogEditTextTwo)).setText(title);
        // The right button saves under the typed title and must close the dialog.
        dialog.findViewById(R.id.btnDialogAlertRight).performClick();
        assertFalse(dialog.isShowing());
    }

    private static RecyclerView rows(FavouriteAddressActivity screen) {
        return screen.findViewById(R.id.rcvFavouriteAddress);
    }
}
