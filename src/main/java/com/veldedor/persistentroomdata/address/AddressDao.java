/*
 * Declares the four operations on stored addresses that the repository calls, each on one
 * AddressEntity or the whole table.
 */
package com.veldedor.persistentroomdata.address;

import java.util.List;

/**
 * responsible for database operations
 *
 */
public interface AddressDao {
    void insert(AddressEntity addressEntity);

    List<AddressEntity> getAll();

    void delete(AddressEntity addressEntity);

    void update(AddressEntity addressEntity);
}
