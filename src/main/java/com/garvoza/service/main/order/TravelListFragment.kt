/*
 * Shows the current user's orders as a paged list and opens an order screen when an item is
 * tapped. Once the activity exists, the fragment builds the toolbar, adapter and item decoration
 * and passes them to LoadMoreView together with TravelListViewModel. A tap routes by the order's
 * business value to a fragment built by ARouter. That fragment is added to the host's container on
 * top of this one, which is hidden. When this fragment is shown again, it shows the refresh
 * spinner and reloads from page 1.
 */
package com.garvoza.service.main.order

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.garvoza.sdk.devkit.app.AppFragment
import com.garvoza.sdk.devkit.util.UIDisplayHelper
import com.garvoza.sdk.devkit.widget.MultiStateView
import com.garvoza.sdk.repository.pojo.Order
import com.garvoza.service.main.R
import com.garvoza.service.main.home.IHome
import com.garvoza.service.main.util.LoadMoreView

@Route(path = "/main/travel")
class TravelListFragment : AppFragment() {

    private lateinit var viewModel: TravelListViewModel
    /**
     * Casts the host activity, so a host that does not implement IHome fails here with a
     * ClassCastException; it is used only to get the container id.
     */
    private fun home(): IHome {
        return mActivity as IHome
    }

    override fun getLayoutResId(): Int {
        return R.layout.main_fragment_travel_list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // viewModel is lateinit and is set only here, so onHiddenChanged depends on this having
        // already run.
        viewModel = ViewModelProviders.of(this).get(TravelListViewModel::class.java)

        this.view!!.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).setText(R.string.main_travel)
        this.view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }

        val adapter = TravelListAdapter(R.layout.main_item_travel)
        adapter.setOnItemClickListener { _, data ->
            toOrder(data)
        }
        // Both spacing values are given in dp and converted to pixels for the current display.
        val itemDecoration = TravelListDecoration(
                this.mActivity!!,
                UIDisplayHelper.dp2px(this.mActivity!!, 40),
                UIDisplayHelper.dp2px(this.mActivity!!, 10))
        this.view!!.findViewById<RecyclerView>(R.id.more).addItemDecoration(itemDecoration)
        LoadMoreView<Order>().initViews(this,
                this.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh),
                this.view!!.findViewById<MultiStateView>(R.id.multiStateView),
                adapter,
                viewModel,
                this.view!!.findViewById(R.id.more))

    }

    private fun toOrder(order: Order){
        // A business value that matches neither string opens nothing. One route takes a single id
        // under "orderId", the other an array holding that one id under "orderIds".
        when (order.business) {
            "zhuanche" -> {
                val bundle = Bundle()
                bundle.putLong("orderId", order.id)
                toFg("/zhuanche/order", bundle)
            }
            "daijia" -> {
                val bundle = Bundle()
                bundle.putLongArray("orderIds", longArrayOf(order.id))
                toFg("/daijia/order", bundle)
            }
        }

    }

    /**
     * Does nothing when there is no fragment manager, when the route does not yield an
     * AppFragment, or when a fragment tagged with that class name already exists, which prevents
     * stacking duplicates. Hiding instead of replacing keeps this fragment's view. The back-stack
     * entry lets popBackStack reveal it again. commitAllowingStateLoss lets the commit go ahead
     * even after state is saved.
     */
    private fun toFg(path: String, argument: Bundle? = null) {
        fragmentManager?.let {
            val fg = ARouter.getInstance()
                    .build(path)
                    .navigation()
            if (fg is AppFragment) {
                if (it.findFragmentByTag(fg.javaClass.name) == null) {
                    argument?.let {
                        fg.arguments = argument
                    }
                    val trans = it.beginTransaction()
                    trans.hide(this)
                            .add(home().containerId(), fg, fg.javaClass.name)
                    trans.addToBackStack(null)
                    trans.commitAllowingStateLoss()
                }
            }
        }
    }
    /**
     * This runs when a fragment added by toFg is popped and this one is unhidden, so the list
     * restarts at page 1.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            this.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
            viewModel.refreshData()
        }
    }

}
