/*
 * Binds one coupon row: the value with its 折 or 元 unit, a category label from serviceType, the
 * validity dates, the days left before expiry, and a check mark on the row whose couponId equals
 * selectedId. The activity changes selectedId and refreshes the whole list to move the mark.
 */
package com.garvoza.service.main.order

import android.widget.ImageView
import android.widget.TextView
import cn.langwazi.rvhelper.adapter.EasyAdapter
import cn.langwazi.rvhelper.adapter.HelperHolder
import com.garvoza.sdk.devkit.util.CommonUtil
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.service.main.R
import java.util.Locale

class ChoiceCouponAdapter(layoutResId: Int) : EasyAdapter<Coupons.Coupon>(layoutResId) {

    var selectedId: Long = 0L
    /**
     * Taken once when the adapter is created, so the days left and the expired state are measured
     * from that moment, not from when a row is bound.
     */
    private val currentTime = System.currentTimeMillis()
    override fun convert(holder: HelperHolder, position: Int, data: Coupons.Coupon) {

        // Type 1 shows the discount divided by 10 with one decimal; every other type shows the
        // deductible amount.
        if (data.type == 1) {
            holder.findView<TextView>(R.id.couponType).text = "折"
            holder.findView<TextView>(R.id.couponValue).text = String.format(Locale.CHINESE, "%.1f", data.discount / 10)
        } else {
            holder.findView<TextView>(R.id.couponType).text = "元"
            holder.findView<TextView>(R.id.couponValue).text = data.deductible.toString()
        }

        holder.findView<TextView>(R.id.couponTypeCategory).text = when (data.serviceType) {
            "daijia" -> "代驾券"
            "zhuanche" -> "专车券"
            else -> "优惠券"
        }

        // beginTime and endTime are multiplied by 1000 before formatting, the same scale
        // currentTime is compared in below.
        val startTime = CommonUtil.dateFormat(data.beginTime * 1000L, "yyyy-MM-dd")
        val endTime = CommonUtil.dateFormat(data.endTime * 1000L, "yyyy-MM-dd")
        holder.findView<TextView>(R.id.time).text = String.format(Locale.CHINESE, "有效时间 %s 至 %s", startTime, endTime)

        // Division truncates toward zero: 36 hours left gives 1, under a day gives 0. Once the end
        // time has passed, the coupon shows as expired.
        val interval = ((data.endTime * 1000L - currentTime) / (1000 * 60 * 60 * 24)).toInt()
        if (data.endTime * 1000L >= currentTime) {
            holder.findView<TextView>(R.id.timeLine).text = String.format(Locale.CHINESE, "%d天后过期", interval)
        } else {
            holder.findView<TextView>(R.id.timeLine).text = "已过期"
        }

        if (data.couponId == selectedId) {
            holder.findView<ImageView>(R.id.coupon_gou).setImageResource(R.mipmap.main_gou4)
        } else {
            holder.findView<ImageView>(R.id.coupon_gou).setImageResource(R.mipmap.main_gou3)
        }
    }

}
