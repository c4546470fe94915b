/*
 * Keeps a single Room database for the process, named after the app's package and built lazily
 * under a lock. The address DAO is exposed through an abstract getter that AddressDatabase_Impl
 * implements.
 */
package com.veldedor.persistentroomdata.address;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * databse
 *
 */
public abstract class AddressDatabase extends RoomDatabase {

    private static AddressDatabase instance;
    private  static  final Object lock=new Object();
    public abstract AddressDao getAddressDao();

    public  static AddressDatabase getDatabase(Context context){
        synchronized (lock){
            if(instance==null){
                // For example, the package "com.example.app" gives the file name
                // "com.example.app.db".
                String databaseName=context.getPackageName()+".db";
                instance= Room.databaseBuilder(context.getApplicationContext(), AddressDatabase.class, databaseName).build();
            }
            return instance;
        }
    }
}
