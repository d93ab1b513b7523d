/*
 * Tests the ride order screens. One test creates an order through HomeModel, opens its fragment in
 * HomeActivity, and then drives it through accept, move, arrive, start and finish with admin
 * calls, waiting after each step for the screen to react. Each wait expects what the step before
 * it produced, so the steps must stay in this order. The last two tests check OrderViewModel's fee
 * rows and RunViewModel's order filter on their own.
 */
package com.garvoza.service.zhuanche

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.garvoza.AppTest
import com.garvoza.sdk.devkit.lbs.XLocation
import com.garvoza.sdk.devkit.lbs.overlay.MoverOverlay
import com.garvoza.sdk.repository.event.EventEmployee
import com.garvoza.sdk.repository.pojo.FeeItem
import com.garvoza.sdk.repository.pojo.Order
import com.garvoza.sdk.repository.pojo.OrderFee
import com.garvoza.service.main.home.HomeActivity
import com.garvoza.service.main.pay.FeeDetailActivity
import com.garvoza.service.main.service.InfoService
import com.garvoza.service.zhuanche.home.HomeModel
import com.garvoza.service.zhuanche.order.CompleteFragment
import com.garvoza.service.zhuanche.order.OrderFragment
import com.garvoza.service.zhuanche.order.OrderViewModel
import com.garvoza.service.zhuanche.order.RunFragment
import com.garvoza.service.zhuanche.order.RunViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OrderTest : AppTest() {

    /**
     * The query is appended straight after order_id, so it must begin with &: step("move", 7,
     * "&lat=30.66&lng=104.07") gives admin/order/move?order_id=7&lat=30.66&lng=104.07.
     */
    private fun step(action: String, id: Long, query: String = "") = admin("admin/order/$action?order_id=$id$query")

    private fun orderPage(home: HomeActivity, id: Long): OrderFragment {
        val page = ARouter.getInstance().build("/zhuanche/order").withLong("orderId", id).navigation() as OrderFragment
        // commitNow attaches the page synchronously, so page.view already exists when this returns
        // and the first wait can read it.
        home.supportFragmentManager.beginTransaction().add(home.containerId(), page).commitNow()
        return page
    }

    @Test
    fun anOrderWaitsRunsWithItsDriverAndCompletes() {
        login()
        val service = Robolectric.buildService(InfoService::class.java).create().get()
        // The order is created only after the service has stopped itself.
        waitFor("device registration") { shadowOf(service).isStoppedBySelf }
        val home: HomeActivity = home()
        var id = 0L
        HomeModel().createOrder(XLocation(30.6574, 104.0658, "天府广场"), XLocation(30.6553, 104.0807, "春熙路"),
            System.currentTimeMillis() / 1000, 12F, null, 1, 1, null, null, 2).subscribe { id = it.ids!![0] }
        waitFor("order") { id > 0 }
        val page = orderPage(home, id)
        waitFor("waiting") { page.view!!.findViewById<View>(R.id.waitInfo).isShown }

        step("accept", id, "&employee_id=2")
        waitFor("driver") { page.childFragmentManager.fragments.any { it is RunFragment } }
        val run = page.view!!
        waitFor("driver card") { home.text(R.id.runName) == "刘师傅" }
        assertEquals(View.VISIBLE, run.findViewById<View>(R.id.topLL).visibility)
        step("move", id, "&lat=30.66&lng=104.07")
        // This passes only when a marker tagged with MoverOverlay's class name shows its info
        // window, so the move must have reached the map.
        waitFor("driver on the map") { home.map.markers().any { it.`object` == MoverOverlay::class.java.name && it.isInfoWindowShown } }
        step("arrive", id)
        step("start", id)
        waitFor("driving") { run.findViewById<View>(R.id.callPhone).visibility == View.GONE }
        step("move", id, "&lat=30.656&lng=104.078")
        waitFor("fare so far") { home.map.markers().any { it.isInfoWindowShown } && run.rootView.findViewById<View>(R.id.money)?.isShown == true }

        step("finish", id)
        waitFor("complete") { page.childFragmentManager.fragments.any { it is CompleteFragment } }
        waitFor("rating") { home.text(R.id.rateContent) == "非常满意" }
        waitFor("driven path") { home.map.lines().isNotEmpty() }
        page.view!!.click(R.id.rateMoneyDetails)
        // The fee link starts an activity rather than a fragment, so the test reads it from the
        // shadow's queue of started activities.
        val detail = shadowOf(home).nextStartedActivity
        assertEquals(FeeDetailActivity::class.java.name, detail.component!!.className)
        @Suppress("UNCHECKED_CAST")
        assertEquals("余额支付", (detail.getSerializableExtra("fee_detail") as List<FeeItem>).last().title)
    }

    @Test
    fun aCancelledOrderOpensAnEmptyFeeDetail() {
        login()
        val home: HomeActivity = home()
        // No steps are run here, because this fixed order is expected to open straight into
        // CompleteFragment.
        val page = orderPage(home, 2006)
        waitFor("cancelled") { page.childFragmentManager.fragments.any { it is CompleteFragment } }
        page.view!!.click(R.id.rateMoneyDetails)
        assertNull(shadowOf(home).nextStartedActivity.getSerializableExtra("fee_detail"))
    }

    @Test
    fun feeRowsAndPayTypes() {
        val vm = OrderViewModel(app)
        assertNull(vm.getDetailItems())
        // orderFee is private, so the test sets it by reflection; until then getDetailItems
        // returns null.
        val fee = OrderViewModel::class.java.getDeclaredField("orderFee").apply { isAccessible = true }
        fee.set(vm, OrderFee().apply { payType = "weixin" })
        assertEquals(13, vm.getDetailItems()!!.size)
        assertEquals("微信支付", vm.getDetailItems()!!.last().title)
        // The list keeps 13 rows for both pay types; only the last row changes, from the pay-type
        // row to the minimum-cost row once minCost is set.
        fee.set(vm, OrderFee().apply { payType = "cash"; minCost = 5.0 })
        assertEquals("最低消费", vm.getDetailItems()!!.last().title)
        assertEquals(13, vm.getDetailItems()!!.size)
    }

    @Test
    fun positionsOfOtherOrdersAreDropped() {
        val vm = RunViewModel(app).apply { order = Order(id = 5) }
        val info = { order: Long -> EventEmployee.Info().apply { orderId = order } }
        // With order 5 held, checkOrder rejects a missing event and an event for order 6, and
        // accepts one for order 5.
        assertFalse(vm.checkOrder(null))
        assertFalse(vm.checkOrder(info(6)))
        assertTrue(vm.checkOrder(info(5)))
    }
}
