/*
 * Robolectric tests of CourierOrderActivity, where a user books a courier. Pickup fields are
 * prefilled from the logged-in user and the current location, and the drop point comes back from
 * the location picker under request code 48 (46 for the pickup). Submit validates every field,
 * then opens a dialog listing vehicles and prices; confirming starts CourierOrderInvoiceActivity
 * and leaves the courier in the server's cart. Each test resets the in-process BackendServer and
 * logs in through the real API client before the screen is built. orderCourier drives this whole
 * flow and returns the invoice Intent, and payCash finishes a cash payment on a payment Intent and
 * returns the order the backend recorded.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.veldedor.adapter.ProductImageAdapter;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.responsemodels.CartResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.ConnectionChecker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CourierOrderActivityTest {
    /**
     * The vehicle id the backend gives the vehicle at list position 1, as the first test confirms
     * by tapping that row.
     */
    static final String CAR = "5f9000000000000000000002";

    /**
     * Built fresh in setUp for each test, after the login.
     */
    private CourierOrderActivity screen;

    @Before
    public void setUp() throws Exception {
        // The backend is started and reset before any request, and the screen is built only after
        // logInAt, so its prefill sees the stored user and location.
        AppTestSupport.backend();
        BackendServer.reset();
        logInAt(40.7128, -74.0060, "Main Street, Springfield");
        screen = Robolectric.buildActivity(CourierOrderActivity.class).setup().get();
    }

    @Test
    public void courierGoesIntoTheServerCartAndOpensTheInvoice() throws Exception {
        // Pickup fields come from the logged-in user and from logInAt's address; the drop address
        // starts empty.
        assertEquals("Demo User", text(R.id.etPickupCustomerName));
        assertEquals("+1", text(R.id.etPickupCustomerCountryCode));
        assertEquals("2125550123", text(R.id.etPickupCustomerMobile));
        assertEquals("Main Street, Springfield", text(R.id.etPickupCustomerAddress));
        assertEquals("", text(R.id.etDeliveryCustomerAddress));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llContactLess).getVisibility());

        // The drop-location icon starts the picker for a result, with 48 both as the request code
        // and as the request_code extra the picker reads.
        screen.findViewById(R.id.ivDeliveryLocation).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CheckoutDeliveryLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(48, picker.requestCode);
        assertEquals(48, picker.intent.getIntExtra("request_code", 0));
        // The picker also stays on the list of started activities, where nextStarted looks.
        assertEquals(picker.intent, shadowOf(screen).getNextStartedActivity());
        // Stands in for the picker's result, delivered through onActivityResult.
        pick(48, "Oak Avenue, Springfield", new LatLng(40.715, -74.009));
        assertEquals("Oak Avenue, Springfield", text(R.id.etDeliveryCustomerAddress));

        type(R.id.etDeliveryCustomerName, "Rita Roe");
        type(R.id.etDeliveryCustomerMobile, "2125550199");
        type(R.id.etDeliveryAddressNote, "Ring twice");
        ((CheckBox) screen.findViewById(R.id.cbContactLess)).performClick();
        screen.findViewById(R.id.btnSubmitDetail).performClick();
        // Submit asks the backend for vehicles, and the dialog appears asynchronously.
        Dialog dialog = awaitDialog(R.id.rcvVehicle);
        RecyclerView vehicles = dialog.findViewById(R.id.rcvVehicle);
        // Three vehicles are listed, with the first row's price shown by default; tapping row 1
        // updates both the price and the description.
        assertEquals(3, vehicles.getAdapter().getItemCount());
        assertEquals("$1.0", ((TextView) dialog.findViewById(R.id.tvPrice)).getText().toString());
        tap(vehicles, 1);
        assertEquals("$1.5", ((TextView) dialog.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("Parcels up to 30 kg", ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());

        dialog.findViewById(R.id.btnConfirmOrder).performClick();
        // The invoice Intent carries the chosen vehicle id and the drop address list, with the
        // point stored as [latitude, longitude].
        Intent invoice = AppTestSupport.nextStarted(screen);
        assertEquals(CourierOrderInvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals(CAR, invoice.getStringExtra("vehicle_id"));
        ArrayList<Addresses> drop = invoice.getParcelableArrayListExtra("destination_addresses");
        assertEquals("Oak Avenue, Springfield", drop.get(0).getAddress());
        assertEquals(40.715, drop.get(0).getLocation().get(0), 1e-9);
        CurrentBooking booking = CurrentBooking.getInstance();
        assertEquals(CAR, booking.getVehicleId());
        assertTrue(booking.isAllowContaclLessDelivery());

        // The server's cart holds the courier: both addresses and contacts, no store.
        JSONObject request = userJson().put("cart_unique_token", "");
        CartResponse cart = api().getCart(ApiClient.jsonObjectToRequestBody(request)).execute().body();
        assertTrue(cart.isSuccess());
        assertEquals(booking.getCartId(), cart.getCartId());
        String json = ApiClient.toJson(cart);
        // The JSON is passed as the assert message so a failure prints the whole cart; the text
        // must hold the receiver's name, the note and the pickup name.
        assertTrue(json, json.contains("Rita Roe") && json.contains("Ring twice") && json.contains("Demo User"));
    }

    @Test
    public void eachMissingOrWrongDetailIsFlaggedBeforeVehiclesAreAsked() {
        EditText receiver = screen.findViewById(R.id.etDeliveryCustomerName);
        EditText mobile = screen.findViewById(R.id.etDeliveryCustomerMobile);
        EditText drop = screen.findViewById(R.id.etDeliveryCustomerAddress);
        View submit = screen.findViewById(R.id.btnSubmitDetail);

        submit.performClick();
        assertEquals(screen.getString(R.string.msg_please_enter_valid_name), receiver.getError().toString());
        type(R.id.etDeliveryCustomerName, "Rita Roe");
        type(R.id.etDeliveryCustomerMobile, "555");
        submit.performClick();
        assertEquals(screen.getString(R.string.msg_error_mobile_number), mobile.getError().toString());
        type(R.id.etDeliveryCustomerMobile, "2125550199");
        submit.performClick();
        assertEquals(screen.getString(R.string.msg_plz_enter_valid_place_address), drop.getError().toString());
        type(R.id.etPickupCustomerName, " ");
        submit.performClick();
        assertEquals(screen.getString(R.string.msg_please_enter_valid_name),
                ((EditText) screen.findViewById(R.id.etPickupCustomerName)).getError().toString());
        // Gives a late vehicles request time to show its dialog; none must appear while any field
        // fails.
        AppTestSupport.idleFor(300);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPointOutsideTheServiceAreaIsRefusedAndCleared() {
        // The service-area check on a picked point runs asynchronously: a point outside the area
        // clears the field and shows the error_code_507 toast, while a pickup point inside the
        // area is kept.
        pick(48, "Far Farm Road", new LatLng(41.5, -75.5));
        assertTrue(AppTestSupport.idleUntil(() -> text(R.id.etDeliveryCustomerAddress).isEmpty()));
        assertEquals(screen.getString(R.string.error_code_507), ShadowToast.getTextOfLatestToast());

        pick(46, "Elm Street, Springfield", new LatLng(40.71, -74.003));
        AppTestSupport.idleFor(500);
        assertEquals("Elm Street, Springfield", text(R.id.etPickupCustomerAddress));
    }

    @Test
    public void photosComeFromCameraOrGalleryThroughTheCropperUpToThree() throws Exception {
        RecyclerView strip = screen.findViewById(R.id.rcvItemImage);
        ProductImageAdapter photos = (ProductImageAdapter) strip.getAdapter();
        addCell(strip).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(3, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // With three photos, the add cell is hidden; deleting one shows it again.
        for (int i = 1; i <= 3; i++) {
            if (i > 1) {
                addCell(strip).performClick();
            }
            if (i == 1) {
                // The camera writes its picture where the app's file provider points it.
                AppTestSupport.clearSharedFileRoots();
                ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
                ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
                Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // Writes a real 40 by 30 JPEG to the file the camera was told to use, as a camera
                // app would; the result Intent is null because the picture is found through
                // EXTRA_OUTPUT.
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
                        new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
                screen.onActivityResult(2, Activity.RESULT_OK, null);
            } else {
                ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
                ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
                assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
                // The gallery result hands over the picked file as the Intent's data Uri.
                screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("p" + i))));
            }
            ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(203, crop.requestCode);
            // The cropper is only created from its Intent, and whatever result it has set by then
            // is read from its shadow and passed back as request 203.
            Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
            screen.onActivityResult(203, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            // Copied to an effectively final local so the lambda can capture it.
            final int count = i;
            assertTrue(AppTestSupport.idleUntil(() -> photos.getImageUrls().size() == count));
        }
        assertEquals(View.GONE, addCell(strip).getVisibility());

        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImageDelete).performClick();
        assertEquals(2, photos.getImageUrls().size());
        assertEquals(View.VISIBLE, addCell(strip).getVisibility());
    }

    @Test
    public void thePickupGoesToTheServerAsTheUsersAddress() throws Exception {
        // Books with vehicle 0 and no photos; the test expects the pickup entry in the server's
        // cart to be serialized with user_type 7.
        orderCourier(new LatLng(40.715, -74.009), 0);
        CartResponse cart = api().getCart(ApiClient.jsonObjectToRequestBody(userJson().put("cart_unique_token", "")))
                .execute().body();
        String pickup = ApiClient.toJson(cart.getPickupAddresses().get(0));
        assertTrue(pickup, pickup.contains("\"user_type\":7"));
    }

    @Test
    public void aSecondTapBeforeAListRedrawsIsIgnored() throws Exception {
        // Two delete taps on holders taken before the list redraws: the second holder is captured
        // first and is stale after the first delete, so its tap is expected to be ignored and one
        // photo to remain.
        RecyclerView strip = screen.findViewById(R.id.rcvItemImage);
        ProductImageAdapter photos = (ProductImageAdapter) strip.getAdapter();
        photos.addImage(picture("p1").getPath());
        photos.addImage(picture("p2").getPath());
        // Called here only for its layout pass, so the view holders exist.
        addCell(strip);
        View second = strip.findViewHolderForAdapterPosition(1).itemView;
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImageDelete).performClick();
        second.findViewById(R.id.itemImageDelete).performClick();
        assertEquals(1, photos.getImageUrls().size());

        pick(48, "Oak Avenue, Springfield", new LatLng(40.715, -74.009));
        type(R.id.etDeliveryCustomerName, "Rita Roe");
        type(R.id.etDeliveryCustomerMobile, "2125550199");
        screen.findViewById(R.id.btnSubmitDetail).performClick();
        Dialog dialog = awaitDialog(R.id.rcvVehicle);
        RecyclerView vehicles = dialog.findViewById(R.id.rcvVehicle);
        // The same rule holds for vehicles: a row taken before tapping row 1 is stale afterwards,
        // and tapping it leaves the price at row 1's $1.5.
        View third = vehicles.findViewHolderForAdapterPosition(2).itemView;
        tap(vehicles, 1);
        third.performClick();
        assertEquals("$1.5", ((TextView) dialog.findViewById(R.id.tvPrice)).getText().toString());
    }

    // ---------------------------------------------------------------- shared with the other courier tests

    /** The demo user logged in (as the login screen stores it) with a delivery location chosen. */
    static void logInAt(double latitude, double longitude, String address) throws Exception {
        // Logs in with the stored cart token, lets parseUserData store the user, loads the
        // delivery stores for the point, then sets that point as the current address and location
        // in CurrentBooking.
        ConnectionChecker prefs = ConnectionChecker.getInstance(RuntimeEnvironment.getApplication());
        CurrencyFormatter parser = CurrencyFormatter.getInstance();
        parser.setContext(RuntimeEnvironment.getApplication());
        JSONObject login = new JSONObject().put("email", "demo@shop.example").put("password", "demo1234")
                .put("login_by", "manual").put("cart_unique_token", prefs.getCartUniqueToken());
        assertTrue(parser.parseUserData(api().login(ApiClient.jsonObjectToRequestBody(login)).execute()));
        JSONObject place = new JSONObject().put("latitude", latitude).put("longitude", longitude);
        assertTrue(parser.parseDeliveryStore(api().getDeliveryStoreList(ApiClient.jsonObjectToRequestBody(place)).execute()));
        CurrentBooking.getInstance().setCurrentAddress(address);
        CurrentBooking.getInstance().setCurrentLatLng(new LatLng(latitude, longitude));
    }

    /**
     * A courier from the delivery location to drop, with the vehicle at that list position and
     * photos of the given names, confirmed on this screen: the invoice screen's intent.
     */
    static Intent orderCourier(LatLng drop, int vehicle, String... photos) throws Exception {
        // Builds its own screen and depends on logInAt having run first, since validation rejects
        // an empty pickup name and the pickup fields are prefilled from the login. The drop point
        // arrives as a request 48 result, and photos are added straight to the strip's adapter.
        CourierOrderActivity screen = Robolectric.buildActivity(CourierOrderActivity.class).setup().get();
        screen.onActivityResult(48, Activity.RESULT_OK, new Intent().putExtra("address", "Drop point").putExtra("Location", drop));
        ((EditText) screen.findViewById(R.id.etDeliveryCustomerName)).setText("Rita Roe");
        ((EditText) screen.findViewById(R.id.etDeliveryCustomerMobile)).setText("2125550199");
        for (String photo : photos) {
            ((ProductImageAdapter) ((RecyclerView) screen.findViewById(R.id.rcvItemImage)).getAdapter())
                    .addImage(picture(photo).getPath());
        }
        // The service-area check on the picked point finishes asynchronously, so the screen idles
        // before submit.
        AppTestSupport.idleFor(300);
        screen.findViewById(R.id.btnSubmitDetail).performClick();
        Dialog dialog = awaitDialog(R.id.rcvVehicle);
        tap(dialog.findViewById(R.id.rcvVehicle), vehicle);
        dialog.findViewById(R.id.btnConfirmOrder).performClick();
        return AppTestSupport.nextStarted(screen);
    }

    /** Pays in cash on the payment screen the intent opens; the order the server placed. */
    static JsonObject payCash(Intent payment) {
        // Waits until the payment tabs have loaded, pays, expects ThankYouActivity to start, and
        // then reads the order from the backend.
        PaymentActivity screen = AppTestSupport.<PaymentActivity>launch(payment).get();
        assertTrue(AppTestSupport.idleUntil(() -> ((TabLayout) screen.findViewById(R.id.paymentTabsLayout)).getTabCount() > 0));
        screen.findViewById(R.id.btnPayNow).performClick();
        assertEquals(ThankYouActivity.class.getName(), AppTestSupport.nextStarted(screen).getComponent().getClassName());
        return BackendServer.lastOrder();
    }

    static JSONObject userJson() throws Exception {
        ConnectionChecker prefs = ConnectionChecker.getInstance(RuntimeEnvironment.getApplication());
        // The user id and server token that the login stored, which the cart request sends to
        // identify the user.
        return new JSONObject().put("user_id", prefs.getUserId()).put("server_token", prefs.getServerToken());
    }

    static ApiInterface api() {
        // Builds a fresh Retrofit proxy on each call from the shared ApiClient instance.
        return ApiClient.getRetrofit().create(ApiInterface.class);
    }

    /** The shown dialog that holds the view, once it is up. */
    static Dialog awaitDialog(int viewId) {
        // Waits until the latest dialog is showing and holds the view, so that an earlier dialog
        // such as the photo chooser is not taken for it.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null));
        return ShadowDialog.getLatestDialog();
    }

    static File picture(String name) throws Exception {
        // Writes a real 40 by 30 JPEG into the cache directory, so a second call with the same
        // name overwrites the first file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private void pick(int requestCode, String address, LatLng point) {
        screen.onActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra("address", address).putExtra("Location", point));
        // Idles so the asynchronous service-area check on the point has run before the test reads
        // the fields.
        AppTestSupport.idleFor(300);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** A tap on the row at the position, as a user picks a vehicle. */
    static void tap(RecyclerView list, int position) {
        // The row must already be bound; an unbound position gives a null holder and the call
        // throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The add button, after the last photo. */
    private static View addCell(RecyclerView strip) {
        // A fixed measure and layout of 1000 by 200 makes the RecyclerView bind its holders,
        // without which findViewHolderForAdapterPosition returns null. The add button lives in the
        // last item's view.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        RecyclerView.ViewHolder last = strip.findViewHolderForAdapterPosition(strip.getAdapter().getItemCount() - 1);
        return last.itemView.findViewById(R.id.ivAddImage);
    }
}
