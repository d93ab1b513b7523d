/*
 * Holds an optional budget fee paired with an optional coupon.
 */
package com.garvoza.service.zhuanche.home

import com.garvoza.sdk.repository.pojo.Budget
import com.garvoza.sdk.repository.pojo.Coupons

class Cost {
    internal var budget: Budget.Fee? = null
    internal var coupon: Coupons.Coupon? = null
}
