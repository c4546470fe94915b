package com.veldedor.persistentroomdata.address.n;

import com.veldedor.persistentroomdata.address.AddressEntity;

/**
 * Receives an address entity after it has been updated.
 */
public interface AddressUpdateListener {
    void onUpdated(AddressEntity address);
}
