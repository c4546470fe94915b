/*
 * Lets a user build a courier order from pickup and destination contact details, map points and
 * optional item photos, then choose a vehicle and move on to an invoice screen. onCreate binds the
 * views, wires the clicks, sets up the photo strip and prefills the pickup side from the stored
 * profile and the booking's current location. Picked locations return through onActivityResult
 * under codes 46 and 48, update the matching address text and coordinates, and are then checked
 * with the server for delivery availability. Submit validates the form and fetches vehicles for a
 * selection dialog. Confirming in that dialog stores the photo paths on CurrentBooking and posts
 * the cart; on success the invoice opens with the address lists. Photos go through a permission
 * check, then camera or gallery, then cropping and compression, before they reach the adapter.
 */
package com.veldedor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.ProductImageAdapter;
import com.veldedor.adapter.VehicleAdapter;
import com.veldedor.component.ChoosePictureDialog;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontCheckBox;
import com.veldedor.models.datamodels.Addresses;
import com.veldedor.models.datamodels.CartOrder;
import com.veldedor.models.datamodels.CartUserDetail;
import com.veldedor.models.datamodels.Vehicle;
import com.veldedor.models.responsemodels.AddCartResponse;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.models.responsemodels.VehiclesResponse;
import com.veldedor.models.singleton.CurrentBooking;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.parser.CurrencyFormatter;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.ImageCompressTask;
import com.veldedor.utils.ImageFileHelper;
import com.veldedor.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CourierOrderActivity extends BaseActivity {
    /**
     * Form fields for the two parties. Their trimmed text is read by validateInputs and again when
     * addItemToCart builds the order.
     */
    private EditText pickupNameField, pickupCountryCodeField, pickupMobileField, pickupAddressField
            , pickupNoteField, destinationNameField, destinationCountryCodeField
            , destinationMobileField, destinationAddressField, destinationNoteField;
    private Button submitButton;
    private ImageView pickupLocationImage, destinationLocationImage;
    /**
     * Start at the booking's current location in populateDefaults and are replaced by picker
     * results. Each is sent as a two-element [latitude, longitude] list.
     */
    private LatLng pickupLatLng, destinationLatLng;
    /**
     * Set from the booking or the picker, not from typing. It seeds the picker, and it is the text
     * sent as the pickup address.
     */
    private String pickupAddress;
    /**
     * Seeds the destination picker only. The order takes the destination address from
     * destinationAddressField's text instead.
     */
    private String destinationAddress;
    private LinearLayout contactLessLayout;
    private CustomFontCheckBox contactLessCheckBox;
    /**
     * At most one rationale dialog exists at a time. It is nulled on dismiss so
     * showCameraPermissionDialog can build a fresh one.
     */
    private ConfirmDialog permissionDialog;
    /**
     * Holds the compressed image paths. Its list is copied to CurrentBooking when a vehicle is
     * confirmed.
     */
    private ProductImageAdapter itemImageAdapter;
    private RecyclerView itemImageRecycler;
    private ImageFileHelper photoFileManager;
    /**
     * Camera and gallery results both lead to a crop of this URI. For the camera, the image lands
     * in the file behind the URI passed as EXTRA_OUTPUT, so the value must still be here when
     * result code 2 arrives.
     */
    private Uri cameraImageUri;

    /**
     * Builds one CartOrder from the form and posts it. A positive reply stores the cart and city
     * ids on the booking and opens the invoice; a negative one shows the server's error code. A
     * network failure only logs the error and closes the progress dialog.
     */
    private void addItemToCart(String vehicleId) {
        AppUtils.showProgressDialog(this, false);
        // The chosen vehicle is stored on the shared booking before the request is sent, so it is
        // set even if the cart call fails.
        CurrentBooking.getInstance().setVehicleId(vehicleId);
        final CartOrder currentOrder = new CartOrder();
        currentOrder.setCityId(currentBooking.getBookCityId());
        currentOrder.setCountryId(currentBooking.getBookCountryId());
        // Uses the same delivery type value, 2, that fetchVehicles sends as delivery_type.
        currentOrder.setDeliveryType(2);
        currentOrder.setUserType(7);
        currentOrder.setStoreId("");

        // Exactly one identity is filled. A signed-in user sends the user id with an empty android
        // id; a guest sends the cart token with an empty user id.
        if (hasUserId()) {
            currentOrder.setUserId(userPrefs.getUserId());
            currentOrder.setAndroidId("");
        } else {
            currentOrder.setAndroidId(userPrefs.getCartUniqueToken());
            currentOrder.setUserId("");
        }
        currentOrder.setServerToken(userPrefs.getServerToken());
        final Addresses pickupAddresses = new Addresses();
        pickupAddresses.setAddress(pickupAddress);
        pickupAddresses.setCity("");
        pickupAddresses.setAddressType("pickup");
        pickupAddresses.setNote(pickupNoteField.getText().toString().trim());
        pickupAddresses.setUserType(7);
        // Order matters: latitude first, then longitude. For example, a point at (12.97, 77.59)
        // becomes [12.97, 77.59].
        final ArrayList<Double> pickupLocation = new ArrayList<>();
        pickupLocation.add(pickupLatLng.latitude);
        pickupLocation.add(pickupLatLng.longitude);
        pickupAddresses.setLocation(pickupLocation);

        final CartUserDetail pickupUserDetail = new CartUserDetail();
        // Only the pickup contact carries the signed-in user's email and image. The destination
        // contact gets an empty email and no image.
        pickupUserDetail.setEmail(userPrefs.getEmail());
        pickupUserDetail.setCountryPhoneCode(pickupCountryCodeField.getText().toString().trim());
        pickupUserDetail.setName(pickupNameField.getText().toString().trim());
        pickupUserDetail.setImageUrl(userPrefs.getImageUrl());
        pickupUserDetail.setPhone(pickupMobileField.getText().toString().trim());
        pickupAddresses.setUserDetails(pickupUserDetail);


        final Addresses destinationAddresses = new Addresses();
        destinationAddresses.setAddress(destinationAddressField.getText().toString().trim());
        destinationAddresses.setCity("");
        destinationAddresses.setAddressType("destination");
        destinationAddresses.setNote(destinationNoteField.getText().toString().trim());
        destinationAddresses.setUserType(7);
        final ArrayList<Double> destinationLocation = new ArrayList<>();
        destinationLocation.add(destinationLatLng.latitude);
        destinationLocation.add(destinationLatLng.longitude);
        destinationAddresses.setLocation(destinationLocation);

        final CartUserDetail deliveryUserDetail = new CartUserDetail();
        deliveryUserDetail.setEmail("");
        deliveryUserDetail.setCountryPhoneCode(destinationCountryCodeField.getText().toString().trim());
        deliveryUserDetail.setName(destinationNameField.getText().toString().trim());
        deliveryUserDetail.setPhone(destinationMobileField.getText().toString().trim());
        destinationAddresses.setUserDetails(deliveryUserDetail);

        // Each side is wrapped in a one-element list because the order and the invoice intent take
        // lists of addresses.
        final ArrayList<Addresses> destinationAddressesArrayList = new ArrayList<>();
        destinationAddressesArrayList.add(destinationAddresses);

        final ArrayList<Addresses> pickupAddressesArrayList = new ArrayList<>();
        pickupAddressesArrayList.add(pickupAddresses);
        currentOrder.setPickupAddresses(pickupAddressesArrayList);
        currentOrder.setDestinationAddresses(destinationAddressesArrayList);

        Logger.log("ADD_ITEM_CART", ApiClient.toJson(currentOrder));
        ApiClient.getRetrofit().create(ApiInterface.class).
                addItemInCart(ApiClient.toJsonRequestBody(currentOrder)).enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {

                // The progress dialog is closed here before the body is inspected, so both the
                // success path and the error-code path end with it hidden.
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        // Cart id and cart city id are saved on the booking before openInvoice
                        // starts the next screen.
                        currentBooking.setCartId(response.body().getCartId());
                        currentBooking.setCartCityId(response.body().getCityId());
                        openInvoice(vehicleId, pickupAddressesArrayList, destinationAddressesArrayList);
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), CourierOrderActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddCartResponse> call, Throwable t) {
                Logger.logThrowable("PRODUCT_SPE_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    private void startImageCrop(Uri imageUri) {
        // The crop library's screen returns its result to onActivityResult under its own request
        // code, which is routed to handleCropResult.
        CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
        cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
        cropBuilder.start(this);
    }

    /**
     * Asks the server whether the given point can be served in the booked city. A positive answer
     * changes nothing. A negative one shows the error code and clears the matching address field,
     * so validateInputs rejects the form until another point is chosen. The rejected coordinates
     * stay in the lat/lng field.
     */
    private void checkDeliveryAvailable(LatLng addressLatLng, String cityId, final boolean isPickup) {
        JSONObject jsonParam = new JSONObject();

        try {
            jsonParam.put("latitude", addressLatLng.latitude);
            jsonParam.put("longitude", addressLatLng.longitude);
            jsonParam.put("city_id", cityId);
            // The progress dialog is shown only if building the JSON succeeded. The request is
            // sent in either case.
            AppUtils.showProgressDialog(this, false);
        } catch (JSONException e) {
            Logger.logException(CourierOrderActivity.class.getSimpleName(), e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class).checkCourierDeliveryAvailable(ApiClient.jsonObjectToRequestBody(jsonParam)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (CurrencyFormatter.getInstance().isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    // isPickup only selects which address field is cleared on a negative answer.
                    if (isPickup) {
                        if (response.body().isSuccess()) {
                            return;
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), CourierOrderActivity.this);
                            pickupAddressField.getText().clear();
                        }
                    } else {
                        if (response.body().isSuccess()) {
                            return;
                        } else {
                            AppUtils.showErrorCode(response.body().getErrorCode(), CourierOrderActivity.this);
                            destinationAddressField.getText().clear();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
                Logger.logThrowable(CourierOrderActivity.class.getSimpleName(), t);
            }
        });
    }

    /**
     * Request code 1 routes the picked content back through onActivityResult to
     * handleGalleryResult.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Clearing the reference after dismissing lets showCameraPermissionDialog build a new dialog
     * next time.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Requests the vehicles for the city with delivery_type 2. A non-empty list opens the
     * selection dialog, an empty or missing list shows a toast, and a negative reply shows the
     * server's error code.
     */
    private void fetchVehicles(String cityId) {
        JSONObject jsonParam = new JSONObject();

        try {
            jsonParam.put("city_id", cityId);
            jsonParam.put("delivery_type", 2);
            AppUtils.showProgressDialog(this, false);
        } catch (JSONException e) {
            Logger.logException(CourierOrderActivity.class.getSimpleName(), e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class).getVehiclesList(ApiClient.jsonObjectToRequestBody(jsonParam)).enqueue(new Callback<VehiclesResponse>() {
            @Override
            public void onResponse(Call<VehiclesResponse> call, Response<VehiclesResponse> response) {
                if (CurrencyFormatter.getInstance().isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        if (response.body().getAdminVehicles() != null && !response.body().getAdminVehicles().isEmpty()) {
                            showVehicleSelectDialog(response.body().getAdminVehicles());
                        } else {
                            AppUtils.showToast(getString(R.string.text_no_vehicel), CourierOrderActivity.this);
                        }

                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), CourierOrderActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<VehiclesResponse> call, Throwable t) {
                AppUtils.dismissProgressDialog();
                Logger.logThrowable(CourierOrderActivity.class.getSimpleName(), t);
            }
        });

    }

    /**
     * Passes the current address and point under the keys "address" and "Location", plus the
     * request code as an extra. The result is read back under the same two keys in
     * onActivityResult, where 46 means pickup and 48 means destination.
     */
    private void openLocationPicker(int requestCode, String address, LatLng addressLatLng) {
        Intent intent = new Intent(this, CheckoutDeliveryLocationActivity.class);
        intent.putExtra("address", address);
        intent.putExtra("Location", addressLatLng);
        intent.putExtra("request_code", requestCode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Records the contactless checkbox on the booking, then passes both address lists and the
     * vehicle id to the invoice screen with a forward slide animation.
     */
    private void openInvoice(String vehicleId, ArrayList<Addresses> pickupAddressesArrayList
            , ArrayList<Addresses> destinationAddressesArrayList) {
        currentBooking.setAllowContaclLessDelivery(contactLessCheckBox.isChecked());
        Intent intent = new Intent(this, CourierOrderInvoiceActivity.class);
        intent.putExtra("destination_addresses", destinationAddressesArrayList);
        intent.putExtra("pickup_addresses", pickupAddressesArrayList);
        intent.putExtra("vehicle_id", vehicleId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Expects two entries, in the order requested: camera, then storage. A denied permission shows
     * the rationale dialog if the system says one should be shown, and otherwise just closes any
     * open dialog. When both are granted, the image source dialog reopens, so the user continues
     * where the request started.
     */
    private void handlePermissionResult(int[] results) {
        if (results[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
            }
        } else if (results[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
            }
        } else {
            showImageSourceDialog();
        }
    }

    /**
     * Adds the cropped image only when the adapter exists. On code 204 the crop result's error
     * message is shown as a toast.
     */
    private void handleCropResult(int resultCode, Intent extra) {
        final CropImageView.CropResult result = CropImage.getActivityResult(extra);
        if (resultCode == RESULT_OK) {
            if (itemImageAdapter != null) {
                uploadItemImage(result.getUri());
            }

        } else if (resultCode == 204) {
            // crop error result code
            AppUtils.showToast(result.getError().getMessage(), this);
        }
    }

    private void initItemImageList() {
        itemImageRecycler = findViewById(R.id.rcvItemImage);
        // A horizontal strip of item photos. Its add tile calls onAddClick, which starts the same
        // permission and source flow as everywhere else.
        itemImageRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        itemImageAdapter = new ProductImageAdapter() {
            @Override
            public void onAddClick() {
                showImageSourceDialog();
            }
        };
        itemImageRecycler.setAdapter(itemImageAdapter);
    }

    /**
     * Both points start at the booking's current location, but only the pickup field shows that
     * address. The destination address, name and mobile stay empty, so validateInputs stops until
     * the user fills them. The contactless row is visible only when the booking says the admin
     * allows contactless delivery.
     */
    private void populateDefaults() {
        pickupAddress = currentBooking.getCurrentAddress();
        pickupLatLng = currentBooking.getCurrentLatLng();
        destinationAddress = currentBooking.getCurrentAddress();
        destinationLatLng = currentBooking.getCurrentLatLng();
        pickupNameField.setText(String.format("%s %s", userPrefs.getFirstName(), userPrefs.getLastName()));
        pickupCountryCodeField.setText(userPrefs.getCountryPhoneCode());
        pickupMobileField.setText(userPrefs.getPhoneNumber());
        pickupAddressField.setText(pickupAddress);
        destinationCountryCodeField.setText(userPrefs.getCountryPhoneCode());
        contactLessLayout.setVisibility(currentBooking.isAdminAllowContaclLessDelivery() ? View.VISIBLE : View.GONE);
    }

    private void cropCurrentImage() {
        // Crops the URI that captureCameraImage stored before launching the camera.
        startImageCrop(cameraImageUri);
    }

    private void handleGalleryResult(Intent data) {
        // A gallery result without data is ignored. Otherwise its URI replaces cameraImageUri and
        // is cropped.
        if (data != null) {
            cameraImageUri = data.getData();
            startImageCrop(cameraImageUri);

        }
    }

    private void showCameraPermissionDialog() {
        // Returns early so repeated denials never stack dialogs.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog(CourierOrderActivity.this, getResources().getString(R.string.text_attention),
                getResources().getString(R.string.msg_reason_for_camera_permission), getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onClickLeftButton() {
                dismissPermissionDialog();
            }

            @Override
            public void onClickRightButton() {
                // Retry asks for both permissions again with request code 3. The answer comes back
                // through onRequestPermissionsResult to handlePermissionResult.
                ActivityCompat.requestPermissions(CourierOrderActivity.this,
                        new String[]{android.Manifest.permission.CAMERA,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * Needs a non-empty list, which fetchVehicles checks, because the first vehicle's price and
     * description are shown before any selection. Picking another vehicle rewrites both; for
     * example, currency "$" and a price per unit distance of 12 display as "$12". The dialog is
     * not cancelable, so only its two buttons close it.
     */
    private void showVehicleSelectDialog(final ArrayList<Vehicle> vehicles) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_courier_vehicle_select);
        final TextView priceTextView = dialog.findViewById(R.id.tvPrice);
        final TextView capacityTextView = dialog.findViewById(R.id.tvCapacity);
        final TextView descTextView = dialog.findViewById(R.id.tvDescription);
        final RecyclerView vehicleRecycler = dialog.findViewById(R.id.rcvVehicle);
        final VehicleAdapter vehicleAdapter = new VehicleAdapter(vehicles) {
            @Override
            public void onVehicleSelected(Vehicle vehicle) {
                descTextView.setText(vehicle.getDescription());
                priceTextView.setText(String.format("%s%s", CurrentBooking.getInstance().getCurrency()
                        , vehicle.getPricePerUnitDistance()));
            }
        };
        vehicleRecycler.setLayoutManager(new LinearLayoutManager(dialog.getContext(), RecyclerView.HORIZONTAL, false));
        vehicleRecycler.setAdapter(vehicleAdapter);
        dialog.findViewById(R.id.btnCancelOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnConfirmOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the photo paths to the booking before addItemToCart posts the cart with
                // the selected vehicle's id.
                CurrentBooking.getInstance().setCourierItems(itemImageAdapter.getImageUrls());
                addItemToCart(vehicleAdapter.getSelectedVehicle().getId());
                dialog.dismiss();
            }
        });
        priceTextView.setText(String.format("%s%s", CurrentBooking.getInstance().getCurrency()
                , vehicles.get(0).getPricePerUnitDistance()));
        descTextView.setText(vehicles.get(0).getDescription());
        // Stretches the dialog window to the full screen width.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the camera/gallery chooser only when both camera and storage reads are granted.
     * Otherwise it requests them with code 3, and a full grant comes back through
     * handlePermissionResult to this method.
     */
    private void showImageSourceDialog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            new ChoosePictureDialog(this, getResources().getString(R.string.text_set_profile_photos)) {
                @Override
                public void onCameraSelected() {
                    captureCameraImage();
                    dismiss();
                }

                @Override
                public void onGallerySelected() {
                    openGallery();
                    dismiss();
                }
            }.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * Resolves the content URI to a file, compresses it in the background, and adds the compressed
     * path to the adapter. It then scrolls to the new last item. No network call is made in this
     * method.
     */
    private void uploadItemImage(Uri imageUri) {
        File realPhotoFile = ImageFileHelper.getFileFromUri(this,
                getContentResolver(), imageUri);
        final String imgPath = realPhotoFile.getPath();
        ImageCompressTask compressTask = new ImageCompressTask(this);
        compressTask.setOnCompressListener(new ImageCompressTask.OnCompressListener() {
            @Override
            public void onCompressed(String compressedPath) {
                itemImageAdapter.addImage(compressedPath);
                // The new image is at the end of the list, so the last position is item count
                // minus one.
                itemImageRecycler.smoothScrollToPosition(itemImageAdapter.getItemCount() - 1);
            }
        });
        compressTask.execute(imgPath);
    }

    /**
     * Request code 2 brings control back to cropCurrentImage once the picture is saved.
     */
    private void captureCameraImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = photoFileManager.createImageFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(this,
                    getPackageName(), photoFile);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            cameraImageUri = Uri.fromFile(photoFile);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(takePictureIntent, 2);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void initViews() {
        pickupNameField = findViewById(R.id.etPickupCustomerName);
        pickupCountryCodeField = findViewById(R.id.etPickupCustomerCountryCode);
        pickupMobileField = findViewById(R.id.etPickupCustomerMobile);
        pickupAddressField = findViewById(R.id.etPickupCustomerAddress);
        pickupNoteField = findViewById(R.id.etPickupDeliveryAddressNote);
        destinationNameField = findViewById(R.id.etDeliveryCustomerName);
        destinationCountryCodeField = findViewById(R.id.etDeliveryCustomerCountryCode);
        destinationMobileField = findViewById(R.id.etDeliveryCustomerMobile);
        destinationAddressField = findViewById(R.id.etDeliveryCustomerAddress);
        destinationNoteField = findViewById(R.id.etDeliveryAddressNote);
        submitButton = findViewById(R.id.btnSubmitDetail);
        pickupLocationImage = findViewById(R.id.ivPickupLocation);
        destinationLocationImage = findViewById(R.id.ivDeliveryLocation);
        contactLessLayout = findViewById(R.id.llContactLess);
        contactLessCheckBox = findViewById(R.id.cbContactLess);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. It sets that field's
     * error, focuses it, and returns false; with no message set, it returns true.
     */
    protected boolean validateInputs() {
        String msg = "";
        EditText errorView = null;
        if (pickupNameField.getText().toString().trim().isEmpty()) {
            msg = getResources().getString(R.string.msg_please_enter_valid_name);
            pickupNameField.setError(msg);
            errorView = pickupNameField;
        } else if (TextUtils.isEmpty(pickupCountryCodeField.getText().toString().trim())) {
            msg = getString(R.string.msg_please_enter_valid_country_code);
            pickupCountryCodeField.setError(msg);
            errorView = pickupCountryCodeField;
        } else if (!AppUtils.isValidPhoneNumber(userPrefs.getCountryPhoneCode() + pickupMobileField.getText().toString(),
                userPrefs.getCountryCode())) {
            msg = getResources().getString(R.string.msg_error_mobile_number);
            pickupMobileField.setError(msg);
            errorView = pickupMobileField;
        } else if (TextUtils.isEmpty(pickupAddressField.getText().toString().trim())) {
            msg = getString(R.string.msg_plz_enter_valid_place_address);
            pickupAddressField.setError(msg);
            errorView = pickupAddressField;
        } else if (destinationNameField.getText().toString().trim().isEmpty()) {
            msg = getResources().getString(R.string.msg_please_enter_valid_name);
            destinationNameField.setError(msg);
            errorView = destinationNameField;
        } else if (TextUtils.isEmpty(destinationCountryCodeField.getText().toString().trim())) {
            msg = getString(R.string.msg_please_enter_valid_country_code);
            destinationCountryCodeField.setError(msg);
            errorView = destinationCountryCodeField;
        } else if (!AppUtils.isValidPhoneNumber(userPrefs.getCountryPhoneCode() + destinationMobileField.getText().toString(),
                userPrefs.getCountryCode())) {
            msg = getResources().getString(R.string.msg_error_mobile_number);
            destinationMobileField.setError(msg);
            errorView = destinationMobileField;
        } else if (TextUtils.isEmpty(destinationAddressField.getText().toString().trim())) {
            msg = getString(R.string.msg_plz_enter_valid_place_address);
            destinationAddressField.setError(msg);
            errorView = destinationAddressField;
        }
        if (errorView != null) {
            errorView.requestFocus();
        }
        return TextUtils.isEmpty(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("PROFILE_ACTIVITY", "" + requestCode);
        // Only RESULT_OK results are routed. Cancelled pickers, camera and crop leave every field
        // as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    handleGalleryResult(data);
                    break;
                case 2:
                    cropCurrentImage();
                    break;
                case 48:
                    // Reads the destination's point and address from the picker extras and clears
                    // any earlier field error. The point is then checked for delivery; a negative
                    // answer clears the field again.
                    destinationLatLng = data.getExtras().getParcelable("Location");
                    destinationAddress = data.getExtras().getString("address");
                    destinationAddressField.setText(destinationAddress);
                    destinationAddressField.setError(null);
                    checkDeliveryAvailable(destinationLatLng, currentBooking.getBookCityId(), false);
                    break;
                case 46:
                    // Same as the destination case, but updates the pickup side and passes
                    // isPickup as true.
                    pickupLatLng = data.getExtras().getParcelable("Location");
                    pickupAddress = data.getExtras().getString("address");
                    pickupAddressField.setText(pickupAddress);
                    pickupAddressField.setError(null);
                    checkDeliveryAvailable(pickupLatLng, currentBooking.getBookCityId(), true);
                    break;
                case 203:
                    // crop activity request code
                    handleCropResult(resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when the invoice screen opens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Tapping an address field or its location icon opens the same picker for that side.
        // Submit fetches vehicles only after validation passes.
        switch (view.getId()) {
            case R.id.btnSubmitDetail:
                if (validateInputs()) {
                    fetchVehicles(currentBooking.getBookCityId());
                }
                break;
            case R.id.etDeliveryCustomerAddress:
            case R.id.ivDeliveryLocation:
                // destination location picker
                openLocationPicker(48, destinationAddress, destinationLatLng);
                break;
            case R.id.etPickupCustomerAddress:
            case R.id.ivPickupLocation:
                // pickup location picker
                openLocationPicker(46, pickupAddress, pickupLatLng);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setClickListeners and populateDefaults, which use the bound
        // views. photoFileManager is created before any capture can be requested.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_courier_order);
        setupToolbar();
        setTitle(getResources().getString(R.string.text_courier_order));
        initViews();
        setClickListeners();
        initItemImageList();
        photoFileManager = new ImageFileHelper(this);
        populateDefaults();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3 with a non-empty result array is handled. A cancelled request can
        // arrive as an empty array.
        if (grantResults.length > 0 && (requestCode == 3)) {
            handlePermissionResult(grantResults);
        }
    }

    protected void setClickListeners() {
        // The activity itself is the listener, and onClick dispatches by view id.
        submitButton.setOnClickListener(this);
        pickupLocationImage.setOnClickListener(this);
        destinationLocationImage.setOnClickListener(this);
        pickupAddressField.setOnClickListener(this);
        destinationAddressField.setOnClickListener(this);
    }
}
