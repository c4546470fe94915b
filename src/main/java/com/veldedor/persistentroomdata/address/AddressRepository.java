/*
 * Asynchronous front for the address DAO. Each public method queues a task on the disk executor
 * that runs the matching DAO call and then posts the listener callback to the main thread. The
 * disk executor has one thread, so operations run one at a time in the order they were submitted.
 * A null listener skips only the callback, not the database work.
 */
package com.veldedor.persistentroomdata.address;

import android.content.Context;

import com.veldedor.persistentroomdata.address.callback.AddressDeleteListener;
import com.veldedor.persistentroomdata.address.callback.AddressUpdateListener;
import com.veldedor.persistentroomdata.address.callback.AddressListListener;
import com.veldedor.persistentroomdata.address.callback.AddressInsertListener;

import java.util.List;

/**
 * repository for operating on local database
 *
 */
public class AddressRepository {
    private AddressDatabase database;
    private static AddressRepository instance;
    /**
     * Each repository creates its own executors; getInstance keeps one repository per process.
     */
    private AppExecutors appExecutors = new AppExecutors();

    private AddressRepository(Context context) {
        this.database = AddressDatabase.getDatabase(context);
    }

    /**
     * The database is opened with the context from the first call; context arguments in later
     * calls are ignored.
     */
    public static AddressRepository getInstance(Context context) {
        if (instance == null)
            instance = new AddressRepository(context);
        return instance;
    }

    public void insert(AddressEntity addressEntity, AddressInsertListener listener) {
        Runnable runnable = () -> this.insertAddress(addressEntity, listener);
        appExecutors.getDiskIO().execute(runnable);
    }

    public void getAll(AddressListListener listener) {
        Runnable runnable = () -> this.loadAll(listener);
        appExecutors.getDiskIO().execute(runnable);
    }

    public void delete(AddressEntity addressEntity, AddressDeleteListener listener) {
        Runnable runnable = () -> this.deleteAddress(addressEntity, listener);
        appExecutors.getDiskIO().execute(runnable);
    }

    public void update(AddressEntity addressEntity, AddressUpdateListener listener) {
        Runnable runnable = () -> this.updateAddress(addressEntity, listener);
        appExecutors.getDiskIO().execute(runnable);
    }


    private void insertAddress(AddressEntity addressEntity, AddressInsertListener listener) {
        // Runs synchronously on the disk thread. If it throws, no callback is posted and the
        // listener is never told.
        database.getAddressDao().insert(addressEntity);
        Runnable runnable = () -> {
            if (listener == null) {
                return;
            }
            listener.onInserted(addressEntity);
        };

        appExecutors.getMainThread().execute(runnable);
    }

    private void loadAll(AddressListListener listener) {
        List<AddressEntity> addressEntityList = database.getAddressDao().getAll();

        Runnable runnable = () -> {
            if (listener == null)
                return;
            // getAll as shown returns an ArrayList, so an empty table reaches onLoaded with an
            // empty list; onEmpty runs only for a null result.
            if (addressEntityList == null)
                listener.onEmpty();
            else
                listener.onLoaded(addressEntityList);

        };
        appExecutors.getMainThread().execute(runnable);


    }

    private void deleteAddress(AddressEntity addressEntity, AddressDeleteListener listener) {
        database.getAddressDao().delete(addressEntity);

        Runnable runnable = () -> {
            if (listener == null) {
                return;
            }
            // The listener receives the same entity object that was passed to delete.
            listener.onDeleted(addressEntity);

        };
        appExecutors.getMainThread().execute(runnable);
    }

    private void updateAddress(AddressEntity addressEntity, AddressUpdateListener listener) {
        database.getAddressDao().update(addressEntity);
        Runnable runnable = () -> {
            if (listener == null)
                return;
            // The callback receives the caller's entity as it was passed in, not a copy re-read
            // from the database.
            listener.onUpdated(addressEntity);
        };

        appExecutors.getMainThread().execute(runnable);


    }
}
