package com.veldedor.persistentroomdata.address.n;

import com.veldedor.persistentroomdata.address.AddressEntity;

/**
 * Receives an address entity after it has been inserted.
 */
public interface AddressInsertListener {
    void onInserted(AddressEntity address);
}
