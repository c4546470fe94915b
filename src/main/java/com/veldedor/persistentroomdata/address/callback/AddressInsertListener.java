/*
 * Callback that receives an address entity after it has been inserted.
 */
package com.veldedor.persistentroomdata.address.callback;

import com.veldedor.persistentroomdata.address.AddressEntity;

public interface AddressInsertListener {
    void onInserted(AddressEntity address);
}
