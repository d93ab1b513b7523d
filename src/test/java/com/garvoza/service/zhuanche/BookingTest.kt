/*
 * Tests the zhuanche tab of the home page: a full booking, the unpaid-orders tip, the time guard
 * for bookable types, coupon deduction and the rules link, how showCost turns a coupon into price
 * text, the view model's guards, and the contacts page. open logs in, opens home and waits until
 * the business type is set and the nearby-driver count text has its expected ending. toEnd taps
 * the end field, picks a place named "春熙" and waits for the price text. Both helpers and most
 * asserts work on the page's view and on vm.
 */
package com.garvoza.service.zhuanche

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.garvoza.AppTest
import com.garvoza.sdk.devkit.lbs.XLocation
import com.garvoza.sdk.repository.Api
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.sdk.repository.pojo.Budget
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.service.main.home.HomeActivity
import com.garvoza.service.main.order.ChoiceCouponActivity
import com.garvoza.service.main.web.RichTxtActivity
import com.garvoza.service.zhuanche.contacts.OthersFragment
import com.garvoza.service.zhuanche.contacts.OthersViewModel
import com.garvoza.service.zhuanche.home.Cost
import com.garvoza.service.zhuanche.home.HomeFragment
import com.garvoza.service.zhuanche.home.HomeViewModel
import com.garvoza.service.zhuanche.order.OrderFragment
import contacts.PhoneContacts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BookingTest : AppTest() {
    private lateinit var home: HomeActivity
    private lateinit var page: HomeFragment
    /**
     * Looked up on every access, but scoped to the page, so it is always the same HomeViewModel
     * the fragment uses.
     */
    private val vm get() = ViewModelProviders.of(page).get(HomeViewModel::class.java)

    private fun text(id: Int) = page.view!!.findViewById<TextView>(id).text.toString()

    private fun open(phone: String = "13800000000") {
        login(phone)
        home = home()
        page = home.shown(HomeFragment::class.java)!!
        waitFor("drivers nearby") { vm.businessType != null && text(R.id.employeeNumber).endsWith("\u4f4d\u53f8\u673a") }
    }

    private fun toEnd() {
        page.view!!.click(R.id.tvEnd)
        pickSite(home, "春熙")
        waitFor("route and price") { text(R.id.payMoney).startsWith("\u7ea6") }
    }

    @Test
    fun bookAPrivateCar() {
        open()
        // Driver markers are drawn with more than one marker on the map.
        assertTrue(home.map.markers().size > 1)
        toEnd()
        assertEquals("春熙路", text(R.id.tvEnd))
        assertEquals("\u7ea612.0\u5143", text(R.id.payMoney))
        // The route is drawn as exactly one polyline with 11 points; single throws if there are
        // zero or several.
        assertEquals(11, home.map.lines().single().points.size)
        page.view!!.click(R.id.createOrder)
        waitFor("order page") { home.shown(OrderFragment::class.java) != null }
        // The server answers this booking with order 2028.
        assertEquals(2028L, home.shown(OrderFragment::class.java)!!.arguments!!.getLong("orderId"))
    }

    @Test
    fun unpaidOrdersLeadToTheTrips() {
        open("13900000000")
        toEnd()
        page.view!!.click(R.id.createOrder)
        payTip(home)
    }

    @Test
    fun bookableTypesNeedATimeFarEnoughAhead() {
        open()
        // Tab 1 of the type tabs is a type that needs a booking time.
        page.view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        page.view!!.click(R.id.tvEnd)
        // The first tap, with no time chosen, is refused with a toast.
        assertEquals("\u8bf7\u9009\u62e9\u7528\u8f66\u65f6\u95f4", toast())
        // A time only 10 minutes ahead is still refused, with a different toast.
        vm.bookTime = System.currentTimeMillis() + 10 * 60_000
        page.view!!.click(R.id.tvEnd)
        assertEquals("\u9009\u4e2d\u65f6\u95f4\u65e0\u6548,\u8bf7\u91cd\u65b0\u9009\u62e9\u65f6\u95f4", toast())
        page.view!!.click(R.id.toTime)
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        idle()
        // Confirming the picker's default sets a time at least 29 minutes ahead, which passes the
        // check, so toEnd then works.
        assertTrue(vm.bookTime >= System.currentTimeMillis() + 29 * 60_000)
        assertTrue(text(R.id.toTime).isNotEmpty())
        toEnd()
    }

    @Test
    fun couponIsDeductedAndRulesShown() {
        open()
        toEnd()
        page.view!!.click(R.id.tvCoupon)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ChoiceCouponActivity::class.java.name, intent.component!!.className)
        assertEquals("zhuanche", intent.getStringExtra("type"))
        // A type 2 coupon subtracts its deductible, so the price of 12.0 drops by 5 to 7.0.
        val coupon = Coupons.Coupon(couponId = 302, type = 2, deductible = 5F)
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra("coupon", coupon))
        assertEquals("\u7ea67.0\u5143", text(R.id.payMoney))
        assertEquals("\u4f18\u60e0\u5238\u62b5\u62635.0\u5143", text(R.id.tvCoupon))
        // Tapping the price opens the rules page with the zhuanche pricing alias.
        page.view!!.click(R.id.payMoney)
        assertEquals("ZhuancheCutomerPricingRules", shadowOf(home).nextStartedActivity.getStringExtra(RichTxtActivity.TXT_ALIAS))
        // back drops the order panel before it leaves the page
        home.onBackPressed()
        // The first back press clears the end site and panel while the activity stays open.
        idle()
        assertFalse(home.isFinishing)
        assertEquals("", text(R.id.tvEnd))
    }

    @Test
    fun showCostClampsTheDiscount() {
        open()
        val cost = Cost().apply { budget = Budget.Fee().apply { total = 50F } }
        // Each row nests as (coupon to pay) to off-text, and the map flattens it into a Triple for
        // destructuring.
        for ((coupon, pay, off) in listOf(
            Coupons.Coupon(type = 1, discount = 80F) to "40.0" to "\u4f18\u60e0\u5238\u62b5\u626310.0\u5143",
            Coupons.Coupon(type = 2, deductible = 60F) to "0.0" to "\u4f18\u60e0\u5238\u62b5\u626360.0\u5143",
            Coupons.Coupon(type = 1, discount = 120F) to "60.0" to "\u9009\u62e9\u4f18\u60e0\u5238"
        ).map { Triple(it.first.first, it.first.second, it.second) }) {
            // The same Cost instance is changed and set again; each set still reaches the
            // observer.
            vm.costRes.value = cost.apply { this.coupon = coupon }
            assertEquals("\u7ea6$pay\u5143", text(R.id.payMoney))
            assertEquals(off, text(R.id.tvCoupon))
        }
    }

    @Test
    fun viewModelGuards() {
        open()
        // no destination, no route: no order, no price
        vm.createOrder()
        assertNull(vm.loadingStatus.value)
        // A destination at the simulated start position gives a zero-length route, for which no
        // cost is posted.
        vm.desSite = XLocation(30.6574, 104.0658, "天府广场")
        vm.calculateRoute()
        waitFor("a zero route") { vm.routeRes.value != null }
        idle()
        assertNull(vm.costRes.value)
        // a model position out of range orders nothing
        vm.desSite = XLocation(30.6553, 104.0807, "春熙路")
        vm.calculateRoute()
        waitFor("price") { vm.costRes.value != null }
        // Index 5 is past the model list, so createOrder returns without a loading status.
        vm.selectedPosition = 5
        vm.createOrder()
        assertNull(vm.loadingStatus.value)
    }

    @Test
    fun contactsAreListedDeletedPickedHandedBackAndSaved() {
        open()
        toEnd()
        page.view!!.click(R.id.contacts)
        idle()
        val others = home.shown(OthersFragment::class.java)!!
        val view = others.view!!
        val list = view.findViewById<RecyclerView>(R.id.rv)
        // The server holds three saved contacts for this user.
        waitFor("saved contacts") { list.adapter!!.itemCount == 3 }
        list.row(0).click(R.id.del)
        waitFor("row removed") { list.adapter!!.itemCount == 2 }
        // Deleting the unknown id 999 fails on the server and shows the failure toast.
        ViewModelProviders.of(others).get(OthersViewModel::class.java).delete(0, 999L)
        waitFor("failure") { toast() == "删除失败" }

        view.click(R.id.ensure)
        // Confirming with an empty phone is refused with a toast.
        assertEquals("电话号码为空", toast())
        view.click(R.id.contacts)
        val pick = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The picked number reaches etPhone with its spaces removed.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, PhoneContacts.pick("王五", "137 0000 0009"))
        assertEquals("13700000009", view.findViewById<EditText>(R.id.etPhone).text.toString())
        // Turns on saving the contact before confirming.
        view.click(R.id.swbutton)
        view.click(R.id.ensure)
        idle()
        // The chosen contact's phone replaces the contacts field on the home page, and the name is
        // kept in vm.useName.
        assertEquals("13700000009", text(R.id.contacts))
        assertEquals("王五", vm.useName)

        // booked with 保存为常用联系人 on, the contact is saved; booked with it off, nobody is
        page.view!!.click(R.id.createOrder)
        waitFor("order page") { home.shown(OrderFragment::class.java) != null }
        home.onBackPressed()
        idle()
        toEnd()
        waitFor("new price") { vm.costRes.value?.budget != null }
        // The second order uses a new contact with preUse off, so that contact is not saved.
        vm.apply { usePhone = "13755556666"; useName = "小赵"; preUse = false }.createOrder()
        waitFor("second order") { home.shown(OrderFragment::class.java) != null }
        val saved = Api.instance().service.getContacts(1, 20, DataLoader.instance().userId, app.appKey).blockingFirst()
        // Left are the two contacts that survived the delete plus 13700000009 from the first
        // order; 13755556666 is missing.
        assertEquals(listOf("13833334444", "02866667777", "13700000009"), saved.users!!.map { it.phoneNo })
    }
}
