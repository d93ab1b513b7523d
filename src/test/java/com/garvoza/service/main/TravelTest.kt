/*
 * Tests the trips list, which trips reaches by logging in, opening home and tapping the trips
 * entry. The first test checks paging with running trips first and their sticky group tags, a
 * failed later page that keeps the list and retries from its footer, and how trips open zhuanche
 * or daijia order pages. It also checks that choosing a business tab leaves only that business's
 * page visible. The second test checks the empty state for an account with no trips and the error
 * state when a refresh fails.
 */
package com.garvoza.service.main

import android.arch.lifecycle.ViewModelProviders
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.garvoza.AppTest
import com.garvoza.sdk.devkit.widget.MultiStateView
import com.garvoza.service.main.order.TravelListAdapter
import com.garvoza.service.main.order.TravelListFragment
import com.garvoza.service.main.order.TravelListViewModel
import com.garvoza.service.daijia.home.HomeFragment as DJHome
import com.garvoza.service.daijia.order.OrderFragment as DJOrder
import com.garvoza.service.zhuanche.order.OrderFragment as ZCOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.StubServer

class TravelTest : AppTest() {

    private fun trips(phone: String = "13800000000"): TravelListFragment {
        login(phone)
        val home = home()
        home.window.decorView.click(R.id.toTravel)
        idle()
        return home.shown(TravelListFragment::class.java)!!
    }

    @Test
    fun tripsArePagedRunningFirstAndOpenTheirOrders() {
        val trips = trips()
        val home = trips.activity!!
        val list = trips.view!!.findViewById<RecyclerView>(R.id.more)
        val adapter = list.adapter as TravelListAdapter
        // 22 items in all; position 21 is the footer, which has no sticky group.
        waitFor("first page") { adapter.itemCount == 22 }
        assertTrue(adapter.mDatas[0].run)
        assertEquals("进行中", adapter.getSticky(0)!!.groupTag)
        assertEquals("已完成", adapter.getSticky(1)!!.groupTag)
        assertNull(adapter.getSticky(21))
        // a later page that fails keeps the list, and its footer retries
        server.stop()
        // Laying out up to the footer makes the list ask for the next page, which fails because
        // the server is down.
        list.row(21)
        waitFor("failed page") { (list.row(21) as TextView).text == "加载失败，点击重试" }
        // The failure keeps all 22 items; only the footer text changes.
        assertEquals(22, adapter.itemCount)
        server = StubServer.start(server.port())
        list.tap(21)
        // After the retry the last page brings the count to 27.
        waitFor("last page") { adapter.itemCount == 27 }

        list.tap(0)
        idle()
        // Row 0 is the running zhuanche trip 2026, so its order page gets that id.
        assertEquals(2026L, home.shown(ZCOrder::class.java)!!.arguments!!.getLong("orderId"))
        home.onBackPressed()
        idle()
        val daijia = adapter.mDatas.indexOfFirst { it.business == "daijia" }
        list.tap(daijia)
        idle()
        // A daijia trip opens DJOrder with a one-element orderIds array holding that trip's id.
        assertEquals(adapter.mDatas[daijia].id, home.shown(DJOrder::class.java)!!.arguments!!.getLongArray("orderIds")!!.single())
        // a business tab drops the trips and the order page: its own page shows alone
        home.findViewById<TabLayout>(R.id.businessTab).getTabAt(1)!!.select()
        idle()
        assertEquals(listOf(DJHome::class.java), home.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass })
    }

    @Test
    fun emptyAndFailedFirstPages() {
        val trips = trips("13600000000")
        val state = trips.view!!.findViewById<MultiStateView>(R.id.multiStateView)
        waitFor("empty state") { state.viewState == MultiStateView.VIEW_STATE_EMPTY }

        // ViewModelProviders scoped to the fragment returns the instance the list already
        // observes.
        val vm = ViewModelProviders.of(trips).get(TravelListViewModel::class.java)
        server.stop()
        vm.refresh()
        waitFor("error state") { state.viewState == MultiStateView.VIEW_STATE_ERROR }
    }
}
