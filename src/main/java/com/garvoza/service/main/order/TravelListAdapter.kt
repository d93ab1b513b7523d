/*
 * Shows orders in a load-more list and hands each order to the sticky decoration as the header
 * data for its position.
 */
package com.garvoza.service.main.order

import android.widget.TextView
import cn.langwazi.rvhelper.adapter.HelperHolder
import cn.langwazi.rvhelper.adapter.LoadMoreAdapter
import cn.langwazi.rvhelper.decoration.Sticky
import cn.langwazi.rvhelper.decoration.StickyAdapter
import com.garvoza.sdk.devkit.util.CommonUtil
import com.garvoza.sdk.repository.pojo.Order
import com.garvoza.service.main.R

class TravelListAdapter(layoutResId: Int) : LoadMoreAdapter<Order>(layoutResId), StickyAdapter {

    override fun getSticky(position: Int): Sticky? {
        // A position outside the loaded orders gives null instead of an index error, so the
        // decoration gets no header data for it.
        return if (position < 0 || mDatas.size <= position)
            null
        else
            mDatas[position]
    }

    override fun convert(holder: HelperHolder, position: Int, data: Order) {
        holder.findView<TextView>(R.id.startPlace).text = data.bookAddress
        holder.findView<TextView>(R.id.endPlace).text = data.destination
        holder.findView<TextView>(R.id.type).text = data.orderTypeName
        // bookTime is multiplied by 1000 before formatting, as the coupon adapter does with its
        // times.
        holder.findView<TextView>(R.id.time).text = CommonUtil.dateFormat(data.bookTime * 1000, "MM月dd日 HH:mm")
        holder.findView<TextView>(R.id.status).text = data.statusStr
    }

}
