/*
 * A ViewPager adapter with one page per car model, built from the zc_item_car layout, showing the
 * model name and a picture loaded by Glide from the host picture prefix plus the model's pic path.
 * Each inflated view is its own page key, so instantiateItem returns it, isViewFromObject matches
 * it by identity and destroyItem removes it.
 */
package com.garvoza.service.zhuanche.home

import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.repository.pojo.ZCModel
import com.garvoza.service.zhuanche.R

class ModelsAdapter(private val fragment: Fragment, private val carModels: List<ZCModel>?) : PagerAdapter() {

    override fun getCount(): Int {
        // A null list gives zero pages, so the pager never asks instantiateItem for a position.
        return carModels?.size ?: 0
    }

    override fun destroyItem(container: ViewGroup, position: Int, ob: Any) {
        container.removeView(ob as View?)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.zc_item_car, container, false)
        val carName = view.findViewById<TextView>(R.id.carName)
        val carImg = view.findViewById<ImageView>(R.id.carImg)
        // This is only reached for positions below getCount, so the list is non-null here.
        val model = carModels!![position]
        carName.text = model.carName
        Glide.with(fragment).load(XAPP.instance().hostPic + model.pic)
            .placeholder(R.mipmap.zc_default_car)
            .error(R.mipmap.zc_default_car)
            .dontAnimate() // 不使用加载过渡动画
            .into(carImg)
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, ob: Any): Boolean {
        // A page matches only the exact view returned by instantiateItem.
        return view === ob
    }
}
