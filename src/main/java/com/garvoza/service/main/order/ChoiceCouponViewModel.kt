/*
 * Loads the user's valid coupons and keeps those whose serviceType equals type. The user id is
 * read from DataLoader between begin and apply. The result goes to couponList as a filtered list
 * on success, an empty list when the server sends none, or null on failure.
 */
package com.garvoza.service.main.order

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.app.BaseViewModel
import com.garvoza.sdk.devkit.rx.RxSchedulers
import com.garvoza.sdk.repository.Api
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.sdk.repository.pojo.Coupons

class ChoiceCouponViewModel(application: Application) : BaseViewModel(application) {

    /** The coupon ticked when the page opens. */
    var selectedId = -1L
    /** The business whose coupons are listed: zhuanche or daijia. */
    var type: String? = null
    /** null when the request failed. */
    val couponList = MutableLiveData<List<Coupons.Coupon>?>()

    fun getAllCoupon() {
        val loader = DataLoader.instance().begin()
        val userId = loader.userId
        loader.apply()
        // Asks for page 1 with at most 100 items, so coupons past the first hundred are never
        // listed; a null type matches only coupons whose serviceType is null.
        mRxManager.add(Api.instance().service.queryValidCoupons(userId, XAPP.instance().appKey, 1, 100, "app", 1)
            .compose(RxSchedulers.ts())
            .subscribe({ res ->
                couponList.value = res.couponList?.filter { it.serviceType == type } ?: emptyList()
            }, {
                it.printStackTrace()
                couponList.value = null
            }))
    }
}
