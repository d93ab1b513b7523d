package com.garvoza.service.main.order

import android.widget.TextView
import cn.langwazi.rvhelper.adapter.EasyAdapter
import cn.langwazi.rvhelper.adapter.HelperHolder
import com.garvoza.sdk.repository.pojo.Tag
import com.garvoza.service.main.R

/**
 * Rating tags; [checked] shows them all as chosen, as on a finished order.
 */
class TagAdapter(layoutResId: Int, private val checked: Boolean) : EasyAdapter<Tag>(layoutResId) {

    override fun convert(holder: HelperHolder, position: Int, data: Tag) {
        val view = holder.findView<TextView>(R.id.tag)
        view.text = data.tag
        view.isSelected = checked
    }
}
