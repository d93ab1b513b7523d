/*
 * Holds the state of a ride-booking screen and turns the start, destination and selected vehicle
 * model into a route, a price estimate and an order. calculateRoute starts an asynchronous
 * drive-route search, and onDriveRouteSearched stores the distance and duration, publishes the
 * route, sets calculateSucceed and calls getPrice. The fee from getPrice is kept in mFee and is
 * combined with the chosen coupon in costRes, which the coupon setter also republishes.
 * createOrder sends the order only after a route has succeeded. The screen watches the results
 * through the MutableLiveData fields.
 */
package com.garvoza.service.zhuanche.home

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.Handler

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.garvoza.sdk.devkit.app.BaseViewModel
import com.garvoza.sdk.devkit.lbs.LL
import com.garvoza.sdk.devkit.lbs.XLocation
import com.garvoza.sdk.devkit.network.NetDataUtil
import com.garvoza.sdk.devkit.network.NetException
import com.garvoza.sdk.devkit.widget.toast.Toastly
import com.garvoza.sdk.repository.AppDatabase
import com.garvoza.sdk.repository.dao.User
import com.garvoza.sdk.repository.pojo.Budget
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.sdk.repository.pojo.CreateOrderRes
import com.garvoza.sdk.repository.pojo.Employee
import com.garvoza.sdk.repository.pojo.ZCBusiness
import com.garvoza.sdk.repository.pojo.ZCModel

/**
 * The view model registers itself as the route search listener in init, so search results come
 * back through onDriveRouteSearched.
 */
class HomeViewModel(application: Application) : BaseViewModel(application), RouteSearch.OnRouteSearchListener {
    private val routeSearch = RouteSearch(application)
    private val mModel = HomeModel()
    internal val mHandler = Handler()

    internal val employees = MutableLiveData<List<Employee>>()
    internal val costRes = MutableLiveData<Cost>()
    internal val businessList = MutableLiveData<List<ZCBusiness.Item>>()
    internal val notPayNum = MutableLiveData<Int>()
    internal val createOrderResult = MutableLiveData<Long>()
    /**加载状态 1 显示加载 2 隐藏加载 */
    internal val loadingStatus = MutableLiveData<Int>()
    internal val routeRes = MutableLiveData<DrivingRoute>()

    /** 当前选中的 ZCModel 位置*/
    internal var selectedPosition = 0
    /**
     * Set only by a successful drive-route result and cleared by resetData; rePrice and
     * createOrder use it to decide whether distance and time can be trusted.
     */
    private var calculateSucceed = false
    /** 手机号 */
    internal var usePhone: String? = null
    /** 姓名 */
    internal var useName: String? = null

    /** ZCBusiness [ZCBusiness]*/
    internal var businessType: ZCBusiness.Item? = null

    internal var preUse = false
    internal var user: User? = null
        set(value) {
            field = value
            if (value != null) {
                checkCoupon(value.userId)
            }
        }

    /**
     * 用车城市及区县信息
     * */
    internal var bookSite: XLocation? = null
    /**
     * 目的地，确定用车时获得
     * */
    internal var desSite: XLocation? = null

    /**
     * Trip duration in whole minutes, filled from the route result.
     */
    private var time = 0
    /**
     * Trip distance in kilometres, filled from the route result.
     */
    private var distance = 0f
    private var mFee: Budget.Fee? = null
    /**用车时间 Millisecond时间戳，0表示立即用车 */
    internal var bookTime: Long = 0
    /** 优惠券 */
    internal var coupon: Coupons.Coupon? = null
        set(value) {
            field = value
            // Each coupon change republishes the cost with the last known fee, so the screen
            // updates without a new price request.
            val cost = Cost()
            cost.budget = mFee
            cost.coupon = field
            costRes.value = cost
        }
    /** 是否有优惠券，用车时候用来显示各产品是否显示优惠券 */
    internal var haveCoupon = false

    init {
        routeSearch.setRouteSearchListener(this)
    }

    /**
     * Failed or empty searches are ignored, and only the first path is used.
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, code: Int) {
        if (result == null || code != AMapException.CODE_AMAP_SUCCESS)
            return
        if ((result.paths?.size ?: 0) > 0) {
            val path = result.paths[0]
            if (path != null) {
                // The path reports metres and seconds, so 12500 m becomes 12.5 km and 1830 s
                // becomes 30 minutes, because the duration is divided as a whole number before
                // toInt.
                distance = path.distance / 1000
                time = (path.duration / 60).toInt()

                val route = DrivingRoute()
                route.path = path
                bookSite?.let { route.start = LL(it.latitude, it.longitude) }
                desSite?.let { route.end = LL(it.latitude, it.longitude) }
                routeRes.value = route

                // Set before getPrice so that a later rePrice call reprices directly instead of
                // searching again.
                calculateSucceed = true
                getPrice()
            }
        }
    }

    override fun onBusRouteSearched(result: BusRouteResult?, code: Int) {}

    override fun onRideRouteSearched(result: RideRouteResult?, code: Int) {}

    override fun onWalkRouteSearched(result: WalkRouteResult?, code: Int) {}


    internal fun getUser(): LiveData<User> = AppDatabase.getInstance().userDao().getUser()

    /**
     * Does nothing until both sites are set; the result arrives later in onDriveRouteSearched.
     */
    internal fun calculateRoute() {
        if (bookSite == null || desSite == null) {
            return
        }

        val fromAndTo = RouteSearch.FromAndTo(LatLonPoint(bookSite!!.latitude
                , bookSite!!.longitude)
                , LatLonPoint(desSite!!.latitude, desSite!!.longitude))
        val query = RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "")// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query)
    }

    internal fun queryBusiness(companyId: Long) {
        // On failure, this method schedules itself again on mHandler after 5 seconds, and it keeps
        // doing so while requests fail; onCleared removes these pending retries.
        val disposable = mModel.queryBusiness(companyId)
                .subscribe({
                    businessList.value = it.items
                }, {
                    it.printStackTrace()
                    // 失败后 5 秒重试
                    mHandler.postDelayed({ queryBusiness(companyId) }, 5 * 1000)
                })
        mRxManager.add(disposable)
    }

    private fun checkCoupon(passengerId: Long) {
        // haveCoupon becomes true only when at least one returned coupon has the service type
        // "zhuanche"; a null list gives false.
        val disposable = mModel.checkCoupon(passengerId)
                .subscribe({ couponRes ->
                    haveCoupon = couponRes.couponList?.any { it.serviceType == "zhuanche" } ?: false
                }, {
                    it.printStackTrace()
                })
        mRxManager.add(disposable)
    }

    private fun getPrice() {
        // Both values are still zero before any route result, so no price is requested.
        if (distance == 0f && time == 0) {
            return
        }
        // A bookTime of 0 means immediate use; the current time is sent instead, in seconds. The
        // field stays 0, so each later call takes the time anew.
        val bookTime = if (this.bookTime <= 0) System.currentTimeMillis() else this.bookTime
        // If the selected position is out of range or its model has no fee, no price is requested
        // and costRes keeps its old value.
        check(selectedPosition)?.run {
            // The time is sent in seconds, so 1700000000000 ms becomes 1700000000.
            val disposable = mModel.getCost(distance, time, bookTime / 1000, fee!!.businessId, fee!!.vehicleModelId)
                    .subscribe({ totalPriceRes ->
                        mFee = totalPriceRes.fee
                        val cost = Cost()
                        cost.budget = mFee
                        cost.coupon = this@HomeViewModel.coupon
                        costRes.value = cost
                    }, {
                        it.printStackTrace()
                    })
            mRxManager.add(disposable)
        }
    }

    /**
     * The route is searched again only when no search has succeeded yet; otherwise the stored
     * distance and time are priced again.
     */
    internal fun rePrice() {
        if (calculateSucceed) {
            getPrice()
        } else {
            calculateRoute()
        }
    }

    /**
     * Returns the model at the position in the current business type, but only if it carries a
     * fee, so callers can use fee!! afterwards.
     */
    private fun check(position: Int): ZCModel? {
        businessType?.models?.run {
            if (position in 0 until this.size) {
                val model = this[position]
                if (model.fee != null)
                    return model
            }
        }
        return null
    }


    internal fun createOrder() {
        if (bookSite == null) {
            return
        }

        if (desSite == null) {
            return
        }

        if (!calculateSucceed) {
            return
        }
        check(selectedPosition)?.run {
            val bookTime = if (this@HomeViewModel.bookTime <= 0) System.currentTimeMillis() else this@HomeViewModel.bookTime
            // Without a fetched fee, the order is sent with a price of 0; an immediate trip uses
            // the current time, as in getPrice.
            val price = mFee?.total ?: 0f
            val couponId = this@HomeViewModel.coupon?.couponId
            loadingStatus.value = 1
            val orderType = if (preUse) 1 else 2

            val disposable = mModel.createOrder(bookSite!!, desSite!!,
                    bookTime / 1000, price, couponId, fee!!.businessId,
                    fee!!.vehicleModelId, usePhone, useName, orderType)
                    .subscribe({
                        // The loading indicator is hidden on both success and failure, and the
                        // first returned id is published as the new order.
                        loadingStatus.value = 2
                        createOrderResult.value = it.ids!![0]
                    }, {
                        it.printStackTrace()
                        loadingStatus.value = 2
                        // For this error code, the count of unpaid orders is read from the error's
                        // attached data and published instead of a toast; other errors show their
                        // message.
                        if (NetDataUtil.errorCode(it) == 2000) {
                            (it as? NetException)?.run {
                                (_data as? CreateOrderRes)?.run {
                                    notPayNum.value = payOrderTotal
                                }
                            }
                        } else {
                            Toastly.e(NetDataUtil.message(it))
                        }
                    })
            mRxManager.add(disposable)
        }
    }

    /**
     * Clears the trip-specific state but keeps bookSite, bookTime, businessType, useName and
     * preUse. Because mFee is cleared before coupon, the coupon setter publishes a cost with
     * neither budget nor coupon, and the user's coupon availability is checked again.
     */
    internal fun resetData() {
        selectedPosition = 0
        calculateSucceed = false
        usePhone = null
        distance = 0f
        time = 0
        desSite = null
        mFee = null
        coupon = null
        user?.run {
            checkCoupon(userId)
        }
    }


    internal fun queryEmployee(lat: Double, lng: Double) {
        // The query is narrowed by the current business type, if one is set.
        val disposable = mModel.queryEmployee(lat, lng, businessType?.typeId)
                .subscribe({ employeesRes ->
                    employees.value = employeesRes.employees?.filter { it.status == 10 }
                }, {
                    it.printStackTrace()
                })
        mRxManager.add(disposable)
    }

    override fun onCleared() {
        // Drops the pending queryBusiness retries so that none run after the view model is
        // cleared.
        mHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }
}
