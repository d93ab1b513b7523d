/*
 * Lists the orders whose ids arrive in the orderIds argument, fetching each one from the server
 * and showing its status, addresses and driver. Pull-to-refresh reloads the whole list, and so
 * does any EventOrder for one of these ids. EventBus registration happens when the activity is
 * created; on detach the fragment unregisters and clears its pending requests.
 */
package com.garvoza.service.daijia.order

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import cn.langwazi.rvhelper.adapter.EasyAdapter
import cn.langwazi.rvhelper.adapter.HelperHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.app.AppFragment
import com.garvoza.sdk.devkit.network.NetDataUtil
import com.garvoza.sdk.devkit.rx.RxManager
import com.garvoza.sdk.devkit.rx.RxSchedulers
import com.garvoza.sdk.devkit.widget.toast.Toastly
import com.garvoza.sdk.repository.Api
import com.garvoza.sdk.repository.event.EventOrder
import com.garvoza.sdk.repository.pojo.Order
import com.garvoza.service.daijia.R
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The designated-driver orders just created (argument `orderIds`), with their state from the server.
 */
@Route(path = "/daijia/order")
class OrderFragment : AppFragment() {

    private val rxManager = RxManager()
    /**
     * Empty until onActivityCreated reads the argument.
     */
    private var orderIds = LongArray(0)
    private lateinit var refresh: SwipeRefreshLayout

    /**
     * Missing addresses show as empty text, and the driver line is hidden while no driver name is
     * set.
     */
    private val adapter = object : EasyAdapter<Order>(R.layout.dj_item_order) {
        override fun convert(holder: HelperHolder, position: Int, data: Order) {
            holder.findView<TextView>(R.id.djOrderStatus).text = data.statusStr
            holder.findView<TextView>(R.id.djOrderSites).text =
                getString(R.string.dj_order_sites, data.bookAddress ?: "", data.destination ?: "")
            val driver = holder.findView<TextView>(R.id.djOrderDriver)
            driver.visibility = if (data.employName.isNullOrEmpty()) View.GONE else View.VISIBLE
            driver.text = getString(R.string.dj_order_driver, data.employName)
        }
    }

    override fun getLayoutResId() = R.layout.dj_fragment_order

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument gives an empty array, so load() shows an empty list.
        orderIds = arguments?.getLongArray("orderIds") ?: LongArray(0)
        val root = view!!
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        toolbar.findViewById<TextView>(R.id.toolbar_title).setText(R.string.dj_order_title)
        // Navigation pops this fragment off the back stack.
        toolbar.setNavigationOnClickListener { fragmentManager?.popBackStack() }
        root.findViewById<RecyclerView>(R.id.djOrderList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@OrderFragment.adapter
        }
        refresh = root.findViewById(R.id.djOrderRefresh)
        refresh.setOnRefreshListener { load() }
        // The check avoids EventBus throwing when the same subscriber is registered twice, as
        // onActivityCreated can run again while the fragment stays attached.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        load()
    }

    /** Fetches every order, in the order of the ids, and shows them together. */
    private fun load() {
        refresh.isRefreshing = true
        // concatMap runs the requests one after another, so ids [7, 9] list order 7 before 9;
        // toList waits for all of them, and a single failure shows a toast and keeps the old rows.
        rxManager.add(Observable.fromIterable(orderIds.asList())
            .concatMap { Api.instance().service.findOrder(it, XAPP.instance().appKey).compose(RxSchedulers.ts()) }
            .filter { it.order != null }
            .map { it.order!! }
            .toList()
            .subscribe({
                refresh.isRefreshing = false
                adapter.resetData(it)
            }, {
                refresh.isRefreshing = false
                Toastly.e(NetDataUtil.message(it))
            }))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderEvent(event: EventOrder) {
        // Reloads only for its own orders and only while the view exists; MAIN delivery keeps load
        // on the UI thread, since it touches views.
        if (view != null && event.orderId in orderIds) load()
    }

    override fun onDetach() {
        // Stops events and disposes loads still pending in rxManager.
        EventBus.getDefault().unregister(this)
        rxManager.clear()
        super.onDetach()
    }
}
