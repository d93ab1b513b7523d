/*
 * Tests the daijia tab of the home page: booking two drivers for a picked contact and following
 * the orders, the unpaid-orders tip, and the cost text and view-model guards. open logs in with a
 * phone, opens the home page, selects tab 1 and waits for the business type. toEnd then picks a
 * place named "春熙" as the end and waits for a price beginning with "约". The phone passed to open
 * decides what the server returns; "13900000000" is the user who meets the unpaid tip.
 */
package com.garvoza.service.daijia

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.garvoza.AppTest
import com.garvoza.sdk.repository.pojo.Budget
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.service.daijia.home.HomeFragment
import com.garvoza.service.daijia.home.newCost
import com.garvoza.service.daijia.order.OrderFragment
import com.garvoza.service.main.home.HomeActivity
import com.garvoza.service.main.service.InfoService
import contacts.PhoneContacts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DaijiaTest : AppTest() {
    private lateinit var home: HomeActivity
    private lateinit var page: HomeFragment

    private fun text(id: Int) = page.view!!.findViewById<TextView>(id).text.toString()

    private fun open(phone: String = "13800000000") {
        login(phone)
        home = home()
        // Tab 1 is the daijia business; StartTest checks that its title is 代驾.
        home.findViewById<TabLayout>(com.garvoza.service.main.R.id.businessTab).getTabAt(1)!!.select()
        idle()
        page = home.shown(HomeFragment::class.java)!!
        // The page cannot price or order until the view model holds a business type from the
        // server.
        waitFor("business types") { page.viewModel.businessType != null }
    }

    private fun toEnd() {
        page.view!!.click(R.id.endPrev)
        pickSite(home, "春熙")
        waitFor("route and price") { text(R.id.payMoney).startsWith("约") }
    }

    @Test
    fun bookTwoDriversForAContactAndFollowTheOrders() {
        open()
        val service = Robolectric.buildService(InfoService::class.java).create().get()
        // The test lets InfoService run its whole chain until it stops itself, before it books
        // anything.
        waitFor("device registration") { shadowOf(service).isStoppedBySelf }
        toEnd()
        assertEquals("约21.0元", text(R.id.payMoney))
        page.view!!.click(R.id.driverNum)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        assertEquals("已选择2位司机", text(R.id.driverNum))
        page.view!!.click(R.id.toContacts)
        // The picked contact's number "137 0000 0009" reaches the page with its spaces removed, as
        // "13700000009".
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivity, Activity.RESULT_OK, PhoneContacts.pick("王五", "137 0000 0009"))
        assertEquals("13700000009", text(R.id.etContacts))

        page.view!!.click(R.id.createDj)
        waitFor("order page") { home.shown(OrderFragment::class.java) != null }
        val order = home.shown(OrderFragment::class.java)!!
        // With two drivers one order is created per driver, so the order page receives two ids.
        val ids = order.arguments!!.getLongArray("orderIds")!!
        assertEquals(2, ids.size)
        val list = order.view!!.findViewById<RecyclerView>(R.id.djOrderList)
        waitFor("both orders") { list.adapter!!.itemCount == 2 }
        // The admin call assigns the first order to employee 6, and the list then reloads that
        // row's status.
        admin("admin/order/accept?order_id=${ids[0]}&employee_id=6")
        waitFor("the accepted order") { list.row(0).findViewById<TextView>(R.id.djOrderStatus).text == "司机已接单" }
    }

    @Test
    fun unpaidOrdersLeadToTheTrips() {
        open("13900000000")
        toEnd()
        page.view!!.click(R.id.createDj)
        payTip(home)
    }

    @Test
    fun countCostAndGuards() {
        open()
        // setNum takes the dialog index, so index 0 stores a tag of 1 driver.
        page.setNum(0)
        assertEquals(1, page.view!!.findViewById<TextView>(R.id.driverNum).tag)
        @Suppress("UNCHECKED_CAST")
        val costs = page.viewModel.costRes as android.arch.lifecycle.MutableLiveData<com.garvoza.service.zhuanche.home.Cost>
        val fee = Budget.Fee().apply { total = 50F }
        // A type 1 coupon with discount 80 on a total of 50 gives 50 × 0.8 = 40 to pay and 10 off.
        costs.value = newCost(fee, Coupons.Coupon(type = 1, discount = 80F))
        assertEquals("约40.0元", text(R.id.payMoney))
        assertEquals("优惠券抵扣10.0元", text(R.id.tvCoupon))
        // With no coupon the coupon line goes back to its prompt.
        costs.value = newCost(fee, null)
        assertEquals("选择优惠券", text(R.id.tvCoupon))
        // no route, no price; no start, no order
        costs.value = null
        // With costs cleared and no route, getPrice posts nothing, so the value stays null.
        page.viewModel.getPrice()
        idle()
        assertNull(costs.value)
        page.viewModel.bookSite = null
        // Without a booking site createOrder returns before any loading status is set.
        page.viewModel.createOrder("", 1)
        assertNull(page.viewModel.loadingStatus.value)
    }
}
