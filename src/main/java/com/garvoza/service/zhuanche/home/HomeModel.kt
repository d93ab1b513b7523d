/*
 * Wraps five service requests: price estimate, business lookup, nearby employees, valid coupons
 * and order creation. Each method builds one request from its arguments plus the app key, and
 * returns that request's Observable with RxSchedulers.ts() applied. The price and order calls also
 * read user and company details from DataLoader. The class keeps no state between calls.
 */
package com.garvoza.service.zhuanche.home

import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.lbs.XLocation
import com.garvoza.sdk.devkit.rx.RxSchedulers
import com.garvoza.sdk.repository.Api
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.sdk.repository.pojo.Budget
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.sdk.repository.pojo.CreateOrderRes
import com.garvoza.sdk.repository.pojo.Employees
import com.garvoza.sdk.repository.pojo.ZCBusiness
import io.reactivex.Observable

class HomeModel {
    fun getCost(distance: Float, time: Int, orderTime: Long, typeId: Long, modelId: Long): Observable<Budget> {
        // User and company ids are read between begin() and apply(); any new DataLoader reads
        // should stay inside this pair.
        val dl = DataLoader.instance().begin()
        val userId = dl.userId
        val companyId = dl.companyId
        dl.apply()
        // The fixed source "APP" and the app key are sent along with the trip figures.
        return Api.instance().service.getZCPrice(userId, companyId, distance, time, orderTime, "APP", typeId, modelId, XAPP.instance().appKey).compose(RxSchedulers.ts())
    }

    fun queryBusiness(companyId: Long): Observable<ZCBusiness> {
        return Api.instance().service.queryZCBusiness(XAPP.instance().appKey, companyId).compose(RxSchedulers.ts())
    }

    /**
     * cid may be null and is forwarded unchanged, and "zhuanche" is always sent.
     */
    fun queryEmployee(lat: Double, lng: Double, cid: Long?): Observable<Employees> {
        // search radius for nearby drivers
        return Api.instance().service.getNearEmployee(lat, lng, 20000f, "zhuanche", cid, XAPP.instance().appKey).compose(RxSchedulers.ts())
    }

    /**
     * Only passengerId varies; the other arguments are fixed at 1, 10, "app" and 1.
     */
    fun checkCoupon(passengerId: Long): Observable<Coupons> {
        return Api.instance().service.queryValidCoupons(passengerId, XAPP.instance().appKey, 1, 10, "app", 1).compose(RxSchedulers.ts())
    }

    /**
     * When userPhone is null, the stored mobile is sent in its place. userName and priUser are
     * forwarded as given, even when userName is null.
     */
    fun createOrder(bookLoc: XLocation, descLoc: XLocation, bookTime: Long, budgetFee: Float, couponId: Long?, businessId: Long, modelId: Long, userPhone: String?, userName: String?,priUser:Int): Observable<CreateOrderRes> {
        val dl = DataLoader.instance().begin()
        val userid = dl.userId
        val cid = dl.companyId
        val cname = dl.companyName
        val name = dl.userName
        val mobile = dl.userPhone
        dl.apply()
        // addresses without a name fall back to "unknown place"
        return Api.instance().service.createZCOrder(
                userid, name, mobile, bookTime,
                bookLoc.adrName ?: "未知地名",
                bookLoc.latitude,
                bookLoc.longitude,
                descLoc.adrName ?: "未知地名",
                descLoc.latitude,
                descLoc.longitude,
                cid, cname,
                budgetFee, XAPP.instance().appKey,
                businessId, name, userid,
                couponId, "app", 1,modelId, userPhone ?: mobile,userName,priUser
        ).compose(RxSchedulers.ts())
    }

}
