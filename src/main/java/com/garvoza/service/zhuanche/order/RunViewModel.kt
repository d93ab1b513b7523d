/*
 * Plans the driving route of a running order with AMap's RouteSearch. calculateRouteIfNecessary
 * takes each driver position, picks the pick-up point or the destination by status, and starts an
 * async drive query only when needed. onDriveRouteSearched stores distance and time and posts a
 * DrivingRoute to routeRes. order must be set before positions arrive, or no route is asked for.
 */
package com.garvoza.service.zhuanche.order

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.location.Location
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.garvoza.sdk.devkit.app.BaseViewModel
import com.garvoza.sdk.devkit.lbs.LL
import com.garvoza.sdk.repository.event.EventEmployee
import com.garvoza.sdk.repository.pojo.Order
import com.garvoza.service.zhuanche.home.DrivingRoute

/**
 * The route of a running order: from the driver to the pick-up point (10..20) or to the
 * destination (25, 28).
 */
class RunViewModel(application: Application) : BaseViewModel(application), RouteSearch.OnRouteSearchListener {
    private val routeSearch = RouteSearch(application)

    internal var order: Order? = null
    /**
     * Stored before the order check, so the latest driver position is known even while order is
     * null.
     */
    internal var lastEmployeeLL: LL? = null
    internal val routeRes = MutableLiveData<DrivingRoute>()
    /** Of the last route: km and minutes. */
    internal var distance = 0.0
    internal var time = 0

    /** Start and end of the route last asked for; routeFrom null = none yet. */
    private var routeFrom: LL? = null
    private var routeTo: LL? = null

    init {
        routeSearch.setRouteSearchListener(this)
    }

    /**
     * True only for an event about this order; events of other orders are to be skipped.
     */
    internal fun checkOrder(info: EventEmployee.Info?): Boolean =
        info != null && order != null && info.orderId == order!!.id

    /** Re-plans when forced, with no route yet, or once the driver is 100 m off the last start. */
    internal fun calculateRouteIfNecessary(lat: Double, lng: Double, force: Boolean = false) {
        val from = LL(lat, lng)
        lastEmployeeLL = from
        val o = order ?: return
        // Any other status asks for no route; 22, for example, returns here.
        val to = when (o.status) {
            in 10..20 -> LL(o.bookLat, o.bookLng)
            25, 28 -> LL(o.destinationLat, o.destinationLng)
            else -> return
        }
        // Applies only after a route was asked for: a move of 60 m from that route's start returns
        // unless forced, while 100 m or more plans again.
        routeFrom?.let {
            val moved = FloatArray(1)
            Location.distanceBetween(it.latitude, it.longitude, lat, lng, moved)
            if (!force && moved[0] < 100) return
        }
        // Recorded before the async query so the callback can label the route with this start and
        // end.
        routeFrom = from
        routeTo = to
        val fromAndTo = RouteSearch.FromAndTo(LatLonPoint(lat, lng), LatLonPoint(to.latitude, to.longitude))
        // 2 is the drive mode passed to AMap; no waypoints, avoid areas or avoided roads are
        // given.
        routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, ""))
    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, code: Int) {
        val path = result?.paths?.firstOrNull()
        if (code != AMapException.CODE_AMAP_SUCCESS || path == null) {
            routeFrom = null // failed: the next position tries again
            return
        }
        // path.distance is in metres and duration in seconds: 12500 m and 1530 s give 12.5 km and
        // 25 min, with minutes truncated.
        distance = path.distance / 1000.0
        time = (path.duration / 60).toInt()
        // The posted route carries the start and end recorded when the query was asked for.
        routeRes.value = DrivingRoute().apply {
            start = routeFrom
            end = routeTo
            this.path = path
        }
    }

    override fun onBusRouteSearched(result: BusRouteResult?, code: Int) {}

    override fun onRideRouteSearched(result: RideRouteResult?, code: Int) {}

    override fun onWalkRouteSearched(result: WalkRouteResult?, code: Int) {}
}
