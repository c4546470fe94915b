/*
 * Callback that receives an address entity after it has been deleted.
 */
package com.veldedor.persistentroomdata.address.callback;

import com.veldedor.persistentroomdata.address.AddressEntity;

public interface AddressDeleteListener {
    void onDeleted(AddressEntity address);
}
