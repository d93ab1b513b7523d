/*
 * Wraps two contact endpoints, one fetching the current user's saved list and one deleting a
 * single entry by id. Each call sends the app key and is composed with RxSchedulers.ts().
 */
package com.garvoza.service.zhuanche.contacts

import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.network.BaseRes
import com.garvoza.sdk.devkit.rx.RxSchedulers
import com.garvoza.sdk.repository.Api
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.sdk.repository.pojo.ContactsRes

import io.reactivex.Observable

class OthersModel {
    fun getContacts(): Observable<ContactsRes> {
        // The user id is read between a DataLoader begin and apply pair. Only page 1, with at most
        // 50 entries, is requested.
        val loader = DataLoader.instance().begin()
        val userId = loader.userId
        loader.apply()
        return Api.instance().service.getContacts(
                pageNo = 1,
                pageSize = 50,
                customerId = userId,
                appKey = XAPP.instance().appKey
        ).compose(RxSchedulers.ts())
    }

    fun delete(id: Long): Observable<BaseRes> {
        return Api.instance().service.deleteContacts(
                id = id,
                appKey = XAPP.instance().appKey
        ).compose(RxSchedulers.ts())
    }

}
