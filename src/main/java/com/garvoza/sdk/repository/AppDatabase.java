/*
 * Builds one Room database, file app.db at schema version 1 with User as its only table, and
 * exposes its user DAO; getInstance creates it on the first call and returns that same object
 * afterwards.
 */
package com.garvoza.sdk.repository;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.garvoza.sdk.devkit.XAPP;
import com.garvoza.sdk.repository.dao.User;
import com.garvoza.sdk.repository.dao.UserDao;

@Database(entities = {User.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract UserDao userDao();

    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            // allowMainThreadQueries lets DAO calls run on the UI thread without Room throwing.
            instance = Room.databaseBuilder(XAPP.instance().ctx(), AppDatabase.class, "app.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
