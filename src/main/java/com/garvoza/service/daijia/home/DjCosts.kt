/*
 * Top-level factories compiled into a Java class named DjCosts. newCost builds a Cost from a fee
 * and a coupon, and newRoute builds a DrivingRoute from two locations and an AMap driving path.
 * HomeViewModel calls them whenever it publishes a price or a route.
 */
@file:JvmName("DjCosts")

package com.garvoza.service.daijia.home

import com.amap.api.services.route.DrivePath
import com.garvoza.sdk.devkit.lbs.LL
import com.garvoza.sdk.devkit.lbs.XLocation
import com.garvoza.sdk.repository.pojo.Budget
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.service.zhuanche.home.Cost
import com.garvoza.service.zhuanche.home.DrivingRoute

// The private-car Cost and DrivingRoute keep internal fields, which Java cannot set by name.

fun newCost(fee: Budget.Fee?, coupon: Coupons.Coupon?) = Cost().apply {
    budget = fee
    this.coupon = coupon
}

fun newRoute(start: XLocation, end: XLocation, path: DrivePath) = DrivingRoute().apply {
    // Both ends are rebuilt from the latitude and longitude of the sites.
    this.start = LL(start.latitude, start.longitude)
    this.end = LL(end.latitude, end.longitude)
    this.path = path
}
