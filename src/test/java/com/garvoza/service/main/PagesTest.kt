/*
 * Tests stand-alone pages of the main module: the coupon chooser with its ticks, confirm and
 * no-use buttons, and the error state that reloads on tap; the rich-text page loaded by alias; and
 * the fee detail page. coupons builds ChoiceCouponActivity for the "zhuanche" type with a
 * preselected coupon id. chosen reads the coupon parcelled in that page's result intent.
 */
package com.garvoza.service.main

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import com.garvoza.AppTest
import com.garvoza.sdk.devkit.widget.MultiStateView
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.sdk.repository.pojo.FeeItem
import com.garvoza.service.main.order.ChoiceCouponActivity
import com.garvoza.service.main.pay.FeeDetailActivity
import com.garvoza.service.main.web.RichTxtActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

class PagesTest : AppTest() {

    private fun coupons(couponId: Long = 302L): ChoiceCouponActivity {
        val intent = Intent(app, ChoiceCouponActivity::class.java).putExtra("couponId", couponId).putExtra("type", "zhuanche")
        return Robolectric.buildActivity(ChoiceCouponActivity::class.java, intent).setup().get()
    }

    private fun ChoiceCouponActivity.chosen() = shadowOf(this).resultIntent.getParcelableExtra<Coupons.Coupon>("coupon")

    @Test
    fun couponsOfTheBusinessWithTheChosenOneTicked() {
        login()
        val page = coupons()
        val list = page.findViewById<RecyclerView>(R.id.rv)
        waitFor("coupons") { list.adapter!!.itemCount == 2 }
        // Reads the resource the row's tick image was made from. Row 1 (coupon 302) starts ticked
        // with main_gou4; after tapping row 0, row 0 has main_gou4 and row 1 main_gou3.
        val tick = { row: Int -> shadowOf(list.row(row).findViewById<ImageView>(R.id.coupon_gou).drawable).createdFromResId }
        assertEquals(R.mipmap.main_gou4, tick(1))
        list.tap(0)
        assertEquals(R.mipmap.main_gou3, tick(1))
        assertEquals(R.mipmap.main_gou4, tick(0))
        page.window.decorView.click(R.id.commit)
        // Row 0 is coupon 301, so the confirmed result carries 301.
        assertEquals(301L, page.chosen()!!.couponId)

        val noUse = coupons()
        noUse.window.decorView.click(R.id.noUse)
        // No-use still answers RESULT_OK, but with no coupon in the intent.
        assertEquals(Activity.RESULT_OK, shadowOf(noUse).resultCode)
        assertNull(noUse.chosen())

        // confirming with no tap keeps the chosen coupon, or none
        for ((given, kept) in listOf(302L to 302L, 0L to null)) {
            val untouched = coupons(given)
            waitFor("coupons") { untouched.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 2 }
            untouched.window.decorView.click(R.id.commit)
            assertEquals(kept, untouched.chosen()?.couponId)
        }
    }

    @Test
    fun aFailedListShowsTheErrorAndReloadsOnTap() {
        login()
        server.stop()
        val page = coupons()
        val state = page.findViewById<MultiStateView>(R.id.multiStateView)
        waitFor("error state") { state.viewState == MultiStateView.VIEW_STATE_ERROR }
        // A new server on the same port, so the app's configured host reaches it again.
        server = StubServer.start(server.port())
        // The page's reload is triggered by tapping the MultiStateView's first child while the
        // error state is shown.
        state.getChildAt(0).performClick()
        waitFor("coupons") { page.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 2 }
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, state.viewState)
    }

    @Test
    fun richTextByAliasAndFeeDetail() {
        val rules = Intent(app, RichTxtActivity::class.java).putExtra(RichTxtActivity.TITLE, "计价规则")
            .putExtra(RichTxtActivity.TXT_ALIAS, "ZhuancheCutomerPricingRules")
        val page = Robolectric.buildActivity(RichTxtActivity::class.java, rules).setup().get()
        waitFor("text") { page.text(R.id.richContent).contains("起步价") }
        assertEquals("计价规则", page.text(R.id.toolbar_title))

        val rows = arrayListOf(FeeItem().apply { title = "起步价"; value = "10.0元" }, FeeItem().apply { title = "余额支付"; value = "12.0元" })
        // The amount 12.0 is shown as "12.0元", and each FeeItem becomes one child of feeList.
        val detail = Robolectric.buildActivity(FeeDetailActivity::class.java, Intent(app, FeeDetailActivity::class.java)
            .putExtra("fee_detail", rows).putExtra("fee_amount", 12.0).putExtra("fee_rules", "ZhuanCheCutomerPricingRules")).setup().get()
        assertEquals("12.0元", detail.text(R.id.feeAmount))
        assertEquals(2, detail.findViewById<LinearLayout>(R.id.feeList).childCount)
        detail.window.decorView.click(R.id.feeRules)
        // The fee_rules extra is passed on unchanged as the alias of the rules page.
        assertEquals("ZhuanCheCutomerPricingRules", shadowOf(detail).nextStartedActivity.getStringExtra(RichTxtActivity.TXT_ALIAS))
        assertTrue(toast() == null)
    }
}
