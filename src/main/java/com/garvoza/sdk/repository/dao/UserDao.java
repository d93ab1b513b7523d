/*
 * Room DAO for the users table: insertUser replaces a row that has the same key, and getUser is
 * LiveData of the first row, null when the table is empty.
 */
package com.garvoza.sdk.repository.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

@Dao
public interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(User user);

    @Query("SELECT * FROM users LIMIT 1")
    LiveData<User> getUser();
}
