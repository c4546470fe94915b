/*
 * Callback that receives an address entity after it has been updated.
 */
package com.veldedor.persistentroomdata.address.callback;

import com.veldedor.persistentroomdata.address.AddressEntity;

public interface AddressUpdateListener {
    void onUpdated(AddressEntity address);
}
