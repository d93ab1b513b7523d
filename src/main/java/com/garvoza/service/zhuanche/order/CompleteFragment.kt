/*
 * Shows a finished order, taken from the arguments that newInstance stores under "order". It fills
 * in the driver, car, rating, fee and tag views, and draws the trip route on the host activity's
 * map. The route points come from an OrderViewModel scoped to the parent fragment. If that model
 * already holds a pathway it is drawn at once; otherwise the fragment observes the model and asks
 * it to load one. It needs a parent fragment and a host that implements IHome, and onDetach takes
 * the route off the shared map.
 */
package com.garvoza.service.zhuanche.order

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.app.AppFragment
import com.garvoza.sdk.devkit.glide.CropCircleTransformation
import com.garvoza.sdk.devkit.lbs.LL
import com.garvoza.sdk.devkit.lbs.overlay.PathOverlay
import com.garvoza.sdk.devkit.util.UIDisplayHelper
import com.garvoza.sdk.devkit.widget.RatingBar
import com.garvoza.sdk.repository.pojo.Order
import com.garvoza.sdk.repository.pojo.Pathway
import com.garvoza.sdk.repository.pojo.Tag
import com.garvoza.service.main.home.IHome
import com.garvoza.service.main.order.TagAdapter
import com.garvoza.service.main.pay.FeeDetailActivity
import com.garvoza.service.zhuanche.R

import java.util.Locale

/**
 * 订单完成页: 展示行程路线、司机信息与评价
 */
class CompleteFragment : AppFragment() {

    companion object {
        fun newInstance(order: Order): CompleteFragment {
            val fragment = CompleteFragment()
            val args = Bundle()
            args.putParcelable("order", order)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The overlay is built on first use, from the host activity's map, so it needs the fragment to
     * be attached.
     */
    private val routeOverlay by lazy {
        val routeOverlay = PathOverlay(home().map)
        routeOverlay.setAnchor(0.5f, 1f)
        routeOverlay.setLineWidth(35f)
        routeOverlay.setTexture(R.mipmap.main_lbs_texture)
        routeOverlay
    }

    private lateinit var orderViewModel: OrderViewModel

    override fun getLayoutResId() = R.layout.zc_fragment_complete

    /**
     * This cast throws if the host activity does not implement IHome.
     */
    private fun home() = mActivity as IHome

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no parent fragment nothing is shown, and orderViewModel is never set.
        val parent = parentFragment ?: return
        // The model is scoped to the parent, so a pathway loaded there earlier is reused here.
        orderViewModel = ViewModelProviders.of(parent).get(OrderViewModel::class.java)
        val order: Order? = arguments?.getParcelable("order")

        if (order != null) {
            setView(order)
            observe(order)
        }
    }

    private fun observe(order: Order) {
        // A cached pathway is drawn at once, with no new request.
        if (orderViewModel.pathWay.value != null) {
            showPath(order, orderViewModel.pathWay.value!!)
            return
        }

        // The observer is tied to this fragment's lifecycle, and null values are ignored until
        // real points arrive.
        orderViewModel.pathWay.observe(this, Observer { data ->
            if (data == null) return@Observer

            showPath(order, data)
        })
        orderViewModel.getPathway(order.id)
    }

    private fun showPath(order: Order, data: List<Pathway.Point>) {
        // A zero latitude or longitude counts as having no destination, so no end marker is drawn.
        val hasDest = (order.destinationLat != 0.0 && order.destinationLng != 0.0)

        // The overlay is cleared first, so a second call replaces the route rather than adding to
        // it.
        routeOverlay.removeFromMap()
        routeOverlay.setStart(LL(order.bookLat, order.bookLng), R.mipmap.main_lbs_start)
        if (hasDest) {
            routeOverlay.setEnd(LL(order.destinationLat, order.destinationLng), R.mipmap.main_lbs_end)
        }
        val points = data.map { p -> LL(p.lat, p.lng) }
        routeOverlay.setPath(points)
        routeOverlay.addToMap()

        // The work is posted so the panel has been measured. The bottom padding is the panel
        // height plus 10dp, which keeps the route above the panel. On a 1080px-wide screen the
        // left and right padding are 216px each.
        view!!.findViewById<RelativeLayout>(R.id.croot)?.post {
            val paddingTop = UIDisplayHelper.dp2px(XAPP.instance().ctx(), 100)
            val paddingBottom = view!!.findViewById<RelativeLayout>(R.id.croot)?.height!! + UIDisplayHelper.dp2px(XAPP.instance().ctx(), 10) // 留点空隙
            val screenWidth = UIDisplayHelper.getScreenWidth(XAPP.instance().ctx())
            val paddingLeft = (screenWidth * 0.2f).toInt()
            val paddingRight = (screenWidth * 0.2f).toInt()
            routeOverlay.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            routeOverlay.zoomToSpan()
        }
    }

    /**
     * 设置页面内容
     */
    private fun setView(order: Order) {
        // If the avatar fails to load, the default driver image is shown.
        val load = Glide
            .with(this)
            .load(XAPP.instance().hostPic + order.avatar)
            .error(R.mipmap.zc_default_driver)
        // 圆形头像
        load.bitmapTransform(CropCircleTransformation(XAPP.instance().ctx()))
        load.into(view!!.findViewById<ImageView>(R.id.completeHead))

        view!!.findViewById<TextView>(R.id.cName).run { text = order.employName }
        view!!.findViewById<TextView>(R.id.cScore).run { text = order.score.toString() }
        view!!.findViewById<RatingBar>(R.id.rateStar).run { setMark(order.orderScore) }
        view!!.findViewById<TextView>(R.id.rateMoney).run {
            // For example, a fee of 23.456 is shown as "¥23.5".
            text = String.format(Locale.CHINESE, "¥%.1f", order.realFee)
        }
        view!!.findViewById<TextView>(R.id.cCarType).run { text = order.carType }
        view!!.findViewById<TextView>(R.id.cCarNo).run { text = order.carNo }
        view!!.findViewById<TextView>(R.id.cCarName).run {
            text = String.format(Locale.CHINESE, "%s %s", order.carColor, order.carBrand)
        }

        view!!.findViewById<TextView>(R.id.rateContent).run {
            // The first matching threshold wins: a score of 3 gives "一般", any score at or below 1
            // gives the first label, and a score above 5 leaves the text empty.
            text = when {
                order.orderScore <= 1 -> "非常不满意"
                order.orderScore <= 2 -> "不满意"
                order.orderScore <= 3 -> "一般"
                order.orderScore <= 4 -> "比较满意"
                order.orderScore <= 5 -> "非常满意"
                else -> ""
            }
        }
        // 查看完成金额详情
        view!!.findViewById<TextView>(R.id.rateMoneyDetails).run {
            setOnClickListener {
                startActivity(Intent(activity, FeeDetailActivity::class.java).apply {
                    // The fee detail items are read from the shared model when the user clicks,
                    // not when the view is set up.
                    putExtra("fee_detail", orderViewModel.getDetailItems())
                    putExtra("fee_amount", order.realFee)
                    putExtra("fee_rules", "ZhuanCheCutomerPricingRules")
                })
            }
        }

        // rateSign is split on commas, one tag per piece, so "a,b" gives two tags shown in a
        // two-column grid.
        order.rateSign?.let {
            val tags = mutableListOf<Tag>()
            it.split(",").forEach {
                val tag = Tag()
                tag.tag = it
                tags.add(tag)
            }
            view!!.findViewById<RecyclerView>(R.id.rv).run {
                layoutManager = GridLayoutManager(mActivity, 2)
                val tagAdapter = TagAdapter(R.layout.main_item_tag, true)
                adapter = tagAdapter
                tagAdapter.resetData(tags)
            }
        }
    }

    override fun onDetach() {
        // The route is removed from the host's map before detaching, since the map outlives this
        // fragment.
        routeOverlay.removeFromMap()
        super.onDetach()
    }

}
