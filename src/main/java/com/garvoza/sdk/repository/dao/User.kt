/*
 * Defines the Room table users, with one row per user keyed by user_id. Room reads and writes each
 * mutable property as a column through the no-argument constructor.
 */
package com.garvoza.sdk.repository.dao

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "users")
class User {
    /**
     * userId is a primary key without autoGenerate, so callers must assign it; two inserted rows
     * that both keep the default 0 conflict on the key.
     */
    @PrimaryKey
    @ColumnInfo(name = "user_id")
    var userId: Long = 0
    @ColumnInfo(name = "gender")
    var gender: Int = 0
    @ColumnInfo(name = "user_phone")
    var userPhone: String? = null
    @ColumnInfo(name = "user_name")
    var userName: String? = null
    @ColumnInfo(name = "user_avatar")
    var userAvatar: String? = null
    @ColumnInfo(name = "company_id")
    var companyId: Long = 0
    @ColumnInfo(name = "company_name")
    var companyName: String? = null
    @ColumnInfo(name = "version")
    var version: Int = 0
    @ColumnInfo(name = "country")
    var country: String? = null
    @ColumnInfo(name = "urgent_name")
    var urgentName: String? = null
    @ColumnInfo(name = "urgent_phone")
    var urgentPhone: String? = null
    @ColumnInfo(name = "qiniu_token")
    var qiniuToken: String? = null
    /**
     * Unlike the other snake_case columns, this column name is camelCase, so any hand-written
     * query must spell it exactly canSign.
     */
    @ColumnInfo(name = "canSign")
    var canSign: Int = 0
    @ColumnInfo(name = "single_order")
    var singleOrder: Int = 0

}
