/*
 * Shows an order in progress on the host activity's map: a route overlay, a moving driver marker
 * with an info window, and a card with driver and car details. The order comes in through the
 * arguments set by newInstance, is stored in RunViewModel, and update() redraws the map and fills
 * the card from it. Driver position events from EventBus move the marker, ask the view model for a
 * new route, and fill the info window with either distance and time to pickup or distance and fare
 * to the destination, depending on order status. The overlays and the info window adapter are
 * attached to the shared map from IHome, so the host activity must implement IHome, and onDetach
 * takes them off again.
 */
package com.garvoza.service.zhuanche.order

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.bumptech.glide.Glide
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.app.AppFragment
import com.garvoza.sdk.devkit.glide.CropCircleTransformation
import com.garvoza.sdk.devkit.lbs.LL
import com.garvoza.sdk.devkit.lbs.overlay.DrivingRouteOverlay
import com.garvoza.sdk.devkit.lbs.overlay.MoverOverlay
import com.garvoza.sdk.devkit.util.SysUtil
import com.garvoza.sdk.devkit.util.UIDisplayHelper
import com.garvoza.sdk.repository.event.EventEmployee
import com.garvoza.sdk.repository.pojo.Order
import com.garvoza.service.main.home.IHome
import com.garvoza.service.zhuanche.R
import com.garvoza.service.zhuanche.home.DrivingRoute

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("InflateParams")
class RunFragment : AppFragment() {

    companion object {
        /**
         * Stores the order under the "order" key, which onActivityCreated reads back, so the two
         * keys must stay the same.
         */
        fun newInstance(order: Order) =
            RunFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("order", order)
                }
            }
    }

    private lateinit var viewModel: RunViewModel
    /**
     * Cached views inside infoView, looked up on the first setToStart or setToDesInfo call; tvDis,
     * tvTime and tvMoney are only looked up in setToDesInfo.
     */
    private var toDesView: View? = null
    private var toStartView: TextView? = null
    private var tvDis: TextView? = null
    private var tvMoney: TextView? = null
    private var tvTime: TextView? = null

    /**
     * Built on first use, which needs mActivity to be non-null and to implement IHome.
     */
    private val mover: MoverOverlay by lazy {
        MoverOverlay(
            mActivity!!,
            home().map,
            R.mipmap.zc_move_maker,
            25,
            45
        )
    }

    /**
     * Inflated once with no parent and reused as the driver marker's info window, so text set by
     * setToStart and setToDesInfo shows up there.
     */
    private val infoView by lazy {
        LayoutInflater.from(mActivity).inflate(R.layout.zc_layout_info_window, null)
    }

    /**
     * Built once with fixed anchor, line width and texture; every redraw reuses this same overlay.
     */
    private val routeOverlay: DrivingRouteOverlay by lazy {
        DrivingRouteOverlay(home().map).apply {
            setAnchor(0.5f, 1f)
            setLineWidth(35f)
            setTexture(R.mipmap.main_lbs_texture)
        }
    }

    override fun getLayoutResId(): Int = R.layout.zc_fragment_run

    private fun home() = mActivity as IHome

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this)[RunViewModel::class.java]
        // The isRegistered check matters because EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        viewModel.order = arguments?.getParcelable("order")
        // update() reads view!!, which is set by this point because onActivityCreated runs after
        // the view is created.
        viewModel.order?.let { update(it) }
        viewModel.routeRes.observe(this, Observer {
            // Null route results are ignored and leave the current drawing in place.
            it?.also { showRoute(it) }
        })

        home().map.setInfoWindowAdapter(infoWindowAdapter)
    }

    /**
     * Clears the previous drawing before setting new points, and sets the padding before
     * zoomToSpan so the zoom keeps the route clear of the top and bottom panels.
     */
    private fun showRoute(route: DrivingRoute) {
        routeOverlay.removeFromMap()
        routeOverlay.setStart(route.start, R.mipmap.main_lbs_start, false)
        routeOverlay.setEnd(route.end, R.mipmap.main_lbs_end, false)
        routeOverlay.setPath(route.path)
        routeOverlay.addToMap()
        setRoutePadding()
        routeOverlay.zoomToSpan()
    }

    internal fun update(order: Order) {
        viewModel.order = order

        // Until a driver position has been stored, only the pickup and destination markers are
        // drawn. After that, the route is asked for from the last driver position, and any result
        // reaches showRoute through routeRes.
        if (viewModel.lastEmployeeLL == null) {
            routeOverlay.removeFromMap()
            routeOverlay.setStart(LL(order.bookLat, order.bookLng), R.mipmap.main_lbs_start)
            routeOverlay.setEnd(
                LL(order.destinationLat, order.destinationLng),
                R.mipmap.main_lbs_end
            )
            setRoutePadding()
            routeOverlay.addToMap()
            routeOverlay.zoomToSpan()
        } else {
            viewModel.calculateRouteIfNecessary(
                viewModel.lastEmployeeLL!!.latitude,
                viewModel.lastEmployeeLL!!.longitude,
                true
            )
        }

        // topLL is hidden first and shown only for status 10 or 15. Statuses other than 10, 15,
        // 20, 25 and 28 leave callPhone as the last update left it.
        view!!.findViewById<LinearLayout>(R.id.topLL).visibility = View.GONE
        when (order.status) {
            10, 15 -> {
                view!!.findViewById<LinearLayout>(R.id.topLL).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.callPhone).visibility = View.VISIBLE
            }
            20 -> {
                view!!.findViewById<ImageView>(R.id.callPhone).visibility = View.VISIBLE
            }
            25, 28 -> {
                view!!.findViewById<ImageView>(R.id.callPhone).visibility = View.GONE
            }
        }

        // The avatar URL is hostPic followed by order.avatar. If loading fails, the default driver
        // image is shown.
        Glide.with(this).load(XAPP.instance().hostPic + order.avatar)
            .error(R.mipmap.zc_default_driver)
            .bitmapTransform(CropCircleTransformation(XAPP.instance().ctx()))
            .into(view!!.findViewById<ImageView>(R.id.runHead))

        view!!.findViewById<TextView>(R.id.runName).text = order.employName
        view!!.findViewById<TextView>(R.id.runScore).text = order.score.toString()
        // The listener is replaced on each update, so it always dials the phone of the latest
        // order.
        view!!.findViewById<ImageView>(R.id.callPhone).setOnClickListener {
            SysUtil.callPhone(mActivity!!, order.phone)
        }
        view!!.findViewById<TextView>(R.id.runCarType).text = order.carType
        view!!.findViewById<TextView>(R.id.runCarNo).text = order.carNo
        // Null colour or brand becomes an empty string, so a null colour with brand "X" shows as "
        // X".
        view!!.findViewById<TextView>(R.id.runCarName).text =
            String.format(
                Locale.CHINESE,
                "%s %s",
                order.carColor ?: "",
                order.carBrand ?: ""
            )
    }

    /**
     * On a 1080 px wide screen, the left and right padding is 216 px. The top and bottom padding
     * is 150 dp and 90 dp, turned into pixels.
     */
    private fun setRoutePadding() {
        val topHeight = UIDisplayHelper.dp2px(XAPP.instance().ctx(), 150)
        val bottomHeight = UIDisplayHelper.dp2px(XAPP.instance().ctx(), 90)
        val sidePadding = (UIDisplayHelper.getScreenWidth(XAPP.instance().ctx()) * 0.2f).toInt()
        routeOverlay.setPadding(sidePadding, topHeight, sidePadding, bottomHeight)
    }

    /**
     * Runs on the main thread. Events that fail checkOrder are dropped, and the ones that pass are
     * treated as having a non-null info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEmployee(event: EventEmployee) {
        if (!viewModel.checkOrder(event.info)) {
            return
        }

        val lat = event.info!!.lat
        val lng = event.info!!.lng

        mover.update(lat, lng)
        mover.showInfoWindow()

        viewModel.calculateRouteIfNecessary(lat, lng)

        // Statuses 10, 15 and 20 show distance and time to the passenger, while 25 and 28 show
        // distance and fare. Any other status leaves the info window text as it was.
        when (viewModel.order?.status) {
            10, 15, 20 -> setToStart()
            // A missing totalAmount is shown as "0.0元".
            25, 28 -> setToDesInfo(event.info?.totalAmount ?: 0.0)
        }

    }

    @SuppressLint("SetTextI18n")
    private fun setToDesInfo(totalAmount: Double) {
        // A distance of 3.456 gives "距离终点 3.5公里". The span from 0 to 4 greys only the
        // four-character label and keeps the number in the default colour.
        val disText = String.format(Locale.CHINESE, "距离终点 %.1f公里", viewModel.distance)
        val disSpan = SpannableString(disText)
        disSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#b4b4b4")),
            0,
            4,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val timeText = String.format(Locale.CHINESE, "预计行驶 %d分钟", viewModel.time)
        val timeSpan = SpannableString(timeText)
        timeSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#b4b4b4")),
            0,
            4,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // The lookups run only while one of the cached views is still null, normally on the first
        // call.
        if (toDesView == null || toStartView == null || tvMoney == null) {
            if (toDesView == null) {
                toDesView = infoView.findViewById(R.id.toDes)
            }

            if (toStartView == null) {
                toStartView = infoView.findViewById(R.id.tvToStart)
            }

            tvDis = toDesView?.findViewById(R.id.dis)
            tvTime = toDesView?.findViewById(R.id.time)
            tvMoney = toDesView?.findViewById(R.id.money)
        }

        toDesView?.visibility = View.VISIBLE
        toStartView?.visibility = View.GONE

        tvDis?.text = disSpan
        tvTime?.text = timeSpan
        // Uses Double.toString, so 12.0 shows as "12.0元".
        tvMoney?.text = totalAmount.toString() + "元"
    }

    private fun setToStart() {
        // A distance of 1.24 and a time of 5 give "距您 1.2公里 5分钟", and the first two characters are
        // greyed.
        val txt = String.format(
            Locale.CHINESE,
            "距您 %.1f公里 %d分钟",
            viewModel.distance,
            viewModel.time
        )
        val span = SpannableString(txt)
        span.setSpan(
            ForegroundColorSpan(Color.parseColor("#b4b4b4")),
            0,
            2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // Looks up only the two containers, so the fare and distance fields stay null until
        // setToDesInfo runs.
        if (toDesView == null || toStartView == null) {
            toDesView = infoView.findViewById(R.id.toDes)
            toStartView = infoView.findViewById(R.id.tvToStart)
        }

        toDesView?.visibility = View.GONE
        toStartView?.visibility = View.VISIBLE
        toStartView?.text = span
    }

    /**
     * Returns the shared infoView only for markers whose object equals the MoverOverlay class
     * name. Every other marker gets null from both methods.
     */
    private val infoWindowAdapter = object : AMap.InfoWindowAdapter {
        override fun getInfoWindow(marker: Marker?): View? {
            return marker?.`object`?.takeIf { it == MoverOverlay::class.java.name }
                ?.let { infoView }
        }

        override fun getInfoContents(marker: Marker?): View? {
            return marker?.`object`?.takeIf { it == MoverOverlay::class.java.name }
                ?.let { infoView }
        }
    }

    /**
     * Undoes what onActivityCreated and the overlays set up, so the shared map no longer shows
     * this fragment's drawings or uses its adapter.
     */
    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        home().map.setInfoWindowAdapter(null)
        routeOverlay.removeFromMap()
        mover.removeFromMap()
        super.onDetach()
    }
}
