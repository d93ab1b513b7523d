/*
 * Wraps two order requests, each sent with the app key through RxSchedulers.ts(). findOne fetches
 * an order, and queryPathway fetches the points of its driven path.
 */
package com.garvoza.service.zhuanche.order

import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.rx.RxSchedulers
import com.garvoza.sdk.repository.Api
import com.garvoza.sdk.repository.pojo.OrderRes
import com.garvoza.sdk.repository.pojo.Pathway
import io.reactivex.Observable

class OrderModel {
    fun findOne(orderId: Long): Observable<OrderRes> =
        Api.instance().service.findOrder(orderId, XAPP.instance().appKey).compose(RxSchedulers.ts())

    /** The driven path; no points gives an empty list. */
    fun queryPathway(orderId: Long): Observable<MutableList<Pathway.Point>> =
        Api.instance().service.queryPathway(orderId, XAPP.instance().appKey)
            .compose(RxSchedulers.ts<Pathway>())
            .map { it.points ?: mutableListOf() }
}
