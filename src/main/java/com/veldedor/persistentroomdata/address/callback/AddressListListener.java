/*
 * Callback for an address list load: either the loaded entities, or an empty result.
 */
package com.veldedor.persistentroomdata.address.callback;

import com.veldedor.persistentroomdata.address.AddressEntity;

import java.util.List;

public interface AddressListListener {
    void onLoaded(List<AddressEntity> addressList);
    void onEmpty();
}
