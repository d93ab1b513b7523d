/*
 * Shows a private car order and swaps its child page as the status moves on. onActivityCreated
 * sets up the toolbar, observes OrderViewModel.order, sets orderId from the arguments and asks for
 * the order. Each order that arrives runs show(order). Below 10, only the waiting text shows.
 * Below 30, RunFragment is created or updated in place. From 30 on, CompleteFragment is made anew
 * whenever the status differs from the one it was made for.
 */
package com.garvoza.service.zhuanche.order

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.garvoza.sdk.devkit.app.AppFragment
import com.garvoza.sdk.repository.pojo.Order
import com.garvoza.service.zhuanche.R

/**
 * A private car order by its status: waiting for a driver (below 10), running (10..28) in
 * [RunFragment], finished or ended (30 on) in [CompleteFragment]. Owns the [OrderViewModel]
 * the two share.
 */
@Route(path = "/zhuanche/order")
class OrderFragment : AppFragment() {

    private lateinit var viewModel: OrderViewModel
    /** The status the shown CompleteFragment was made for. */
    private var completeStatus = -1

    override fun getLayoutResId(): Int = R.layout.zc_fragment_order

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
        toolbar.findViewById<TextView>(R.id.toolbar_title).setText(R.string.zc_order)
        toolbar.setNavigationOnClickListener { fragmentManager?.popBackStack() }
        viewModel = ViewModelProviders.of(this)[OrderViewModel::class.java]
        // Null values are skipped, so the page keeps its last order.
        viewModel.order.observe(this, Observer { it?.let { show(it) } })
        // Null when there are no arguments; Bundle.getLong gives 0 when the key is absent.
        viewModel.orderId = arguments?.getLong("orderId")
        viewModel.queryOrder(0)
    }

    private fun show(order: Order) {
        view!!.findViewById<TextView>(R.id.toolbar_title).text = order.statusStr ?: getString(R.string.zc_order)
        val waiting = view!!.findViewById<TextView>(R.id.waitInfo)
        waiting.visibility = if (order.status < 10) View.VISIBLE else View.GONE
        // The current child decides between updating in place and replacing.
        val shown = childFragmentManager.findFragmentById(R.id.orderContainer)
        when {
            order.status < 10 -> waiting.text =
                getString(R.string.zc_waiting, order.bookAddress ?: "", order.destination ?: "", order.statusStr ?: "")
            // A RunFragment already present is updated without rebuilding, so statuses 10 then 20
            // reuse one page.
            order.status < 30 -> if (shown is RunFragment) shown.update(order) else show(RunFragment.newInstance(order))
            // For example, a CompleteFragment made for 30 is replaced when 40 arrives but kept
            // when 30 arrives again.
            shown !is CompleteFragment || completeStatus != order.status -> {
                completeStatus = order.status
                show(CompleteFragment.newInstance(order))
            }
        }
    }

    /**
     * replace removes the previous child, so the container holds one page at a time.
     */
    private fun show(child: Fragment) {
        // Now, so that the next order update finds it.
        childFragmentManager.beginTransaction().replace(R.id.orderContainer, child).commitNowAllowingStateLoss()
    }
}
