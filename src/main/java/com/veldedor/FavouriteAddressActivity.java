/*
 * Lists addresses from the device's AddressRepository and, when not picking, lets the user add the
 * current location or delete entries. Each insert or delete reloads the whole list in its
 * callback, and loadAddresses both fills the adapter and toggles the no-address text. The
 * isPickAddress flag, read once in onCreate, decides whether rows can be deleted, whether the add
 * button appears and whether a tap returns a result.
 */
package com.veldedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.veldedor.adapter.FavouriteAddressAdapter;
import com.veldedor.component.CustomAlertDialog;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.persistentroomdata.address.AddressEntity;
import com.veldedor.persistentroomdata.address.AddressRepository;
import com.veldedor.persistentroomdata.address.callback.AddressListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses saved on this device. From the user menu they can be added (the current delivery
 * location, with an optional title) and deleted; opened with extra "address" = true, a tapped
 * address is returned as result extra "address".
 */
public class FavouriteAddressActivity extends BaseActivity {

    private FavouriteAddressAdapter addressAdapter;
    private AddressRepository addressRepository;
    private CustomFontTextView noAddressText;
    private boolean isPickAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_address);
        setupToolbar();
        setTitle(getString(R.string.text_favourite_address));
        // Defaults to false, so without the extra the screen opens for managing the list.
        isPickAddress = getIntent().getBooleanExtra("address", false);
        addressRepository = AddressRepository.getInstance(this);
        noAddressText = findViewById(R.id.tvNoFavouriteAddress);
        RecyclerView addressList = findViewById(R.id.rcvFavouriteAddress);
        addressList.setLayoutManager(new LinearLayoutManager(this));
        // Picking only reads the list, so the delete buttons are hidden.
        addressAdapter = new FavouriteAddressAdapter(isPickAddress) {
            @Override
            public void onDeleteAddress(AddressEntity address) {
                deleteAddress(address);
            }

            @Override
            public void onAddressClicked(AddressEntity address) {
                // When not picking, a tap does nothing.
                if (isPickAddress) {
                    Intent data = new Intent();
                    // The whole AddressEntity goes back under extra address with RESULT_OK, and
                    // the screen closes.
                    data.putExtra("address", address);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        };
        addressList.setAdapter(addressAdapter);
        // Only a saved delivery location can be added.
        if (!isPickAddress && currentBooking.getCurrentLatLng() != null) {
            rightButton.setText(getString(R.string.text_add));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        }
        loadAddresses();
    }

    private void loadAddresses() {
        addressRepository.getAll(new AddressListListener() {
            @Override
            public void onLoaded(List<AddressEntity> addressList) {
                addressAdapter.setAddresses(addressList);
                noAddressText.setVisibility(addressList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onEmpty() {
                // No addresses is handled as an empty list, so the same code clears the adapter
                // and shows the no-address text.
                onLoaded(new ArrayList<AddressEntity>());
            }
        });
    }

    private void deleteAddress(AddressEntity address) {
        // The list is loaded again from the repository after the delete rather than edited in
        // place.
        addressRepository.delete(address, deleted -> loadAddresses());
    }

    /**
     * Saves the current delivery location with the location details it was found with.
     */
    private void saveCurrentAddress(String title) {
        AddressEntity address = new AddressEntity();
        address.setAddressTitle(title);
        address.setAddress(currentBooking.getCurrentAddress());
        // Coordinates are stored as text through String.valueOf; for example 23.0 becomes "23.0".
        address.setLatitude(String.valueOf(currentBooking.getCurrentLatLng().latitude));
        address.setLongitude(String.valueOf(currentBooking.getCurrentLatLng().longitude));
        address.setCountry(currentBooking.getCountry());
        address.setCountryCode(currentBooking.getCountryCode());
        // The booking's three city fields map to city, sub-admin area and admin area, in that
        // order.
        address.setCity(currentBooking.getCity1());
        address.setSubAdminArea(currentBooking.getCity2());
        address.setAdminArea(currentBooking.getCity3());
        address.setCityCode(currentBooking.getCityCode());
        addressRepository.insert(address, inserted -> loadAddresses());
    }

    private void showAddAddressDialog() {
        // Only the second input field is read, trimmed, as the title; an empty title is saved as
        // it is.
        new CustomAlertDialog(this, getString(R.string.text_add), currentBooking.getCurrentAddress(),
                getString(R.string.text_cancel), getString(R.string.text_save), "",
                getString(R.string.text_address_title), false, InputType.TYPE_CLASS_TEXT,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS) {
            @Override
            public void onClickLeftButton() {
                dismiss();
            }

            @Override
            public void onClickRightButton(CustomFontEditTextView editTextOne, CustomFontEditTextView editTextTwo) {
                // The dialog closes before the save starts; the list refreshes when the insert
                // callback runs.
                dismiss();
                saveCurrentAddress(editTextTwo.getText().toString().trim());
            }
        }.show();
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // The toolbar's right button opens the add dialog.
        if (view.getId() == R.id.tvToolbarRightBtn) {
            showAddAddressDialog();
        }
    }
}
