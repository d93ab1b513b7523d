/*
 * Fetches pages of the current user's orders, using a user id read once when the model is
 * constructed.
 */
package com.garvoza.service.main.order

import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.rx.RxSchedulers
import com.garvoza.sdk.repository.Api
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.sdk.repository.pojo.TravelList

import io.reactivex.Observable

class TravelListModel {

    private var userId = 0L
    init {
        // The id is captured only at construction, so a later change of user is not seen by this
        // instance.
        DataLoader.instance().begin().run {
            this@TravelListModel.userId = getUserId()
            apply()
        }
    }
    internal fun orders(page: Int, limit: Int): Observable<TravelList> {
        // Both page and limit are passed through unchanged from the view model.
        return Api.instance().service.orders(userId, XAPP.instance().getAppKey(), page, limit)
                .compose(RxSchedulers.ts())
    }
}
