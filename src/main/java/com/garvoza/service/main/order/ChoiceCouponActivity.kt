/*
 * Lets the user pick one coupon and returns it to the caller. The incoming couponId and type go
 * into ChoiceCouponViewModel, which loads couponList. The observer fills ChoiceCouponAdapter and
 * finds the preselected row. Taps update both selectedIndex and the adapter's highlighted id. Both
 * buttons finish through use, which always reports RESULT_OK, with a null coupon when no valid row
 * is chosen.
 */
package com.garvoza.service.main.order

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Button
import android.widget.TextView
import com.garvoza.sdk.devkit.app.AppActivity
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.service.main.R
import kotlinx.android.synthetic.main.main_activity_choice_coupon.*

class ChoiceCouponActivity : AppActivity() {

    // -1 until the list loads and holds the preselected coupon, so confirming without tapping any
    // row returns that coupon, or none.
    private var selectedIndex: Int = -1 //选中的优惠券位置
    private lateinit var adapter: ChoiceCouponAdapter
    private lateinit var viewModel: ChoiceCouponViewModel

    override fun getLayoutResId(): Int = R.layout.main_activity_choice_coupon

    override fun onCreateProxy(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(ChoiceCouponViewModel::class.java)

        toolbar.title = ""
        toolbar.findViewById<TextView>(R.id.toolbar_title).setText(R.string.main_choice_coupon)
        setSupportActionBar(toolbar)

        intent?.let {
            // Without the extra, couponId falls back to -1, so no row is highlighted unless a
            // coupon carries that id.
            viewModel.selectedId = it.getLongExtra("couponId",-1L)
            viewModel.type = it.getStringExtra("type")
        }

        //不用优惠
        findViewById<TextView>(R.id.noUse).setOnClickListener {
            use(-1)
        }

        //确认优惠
        findViewById<Button>(R.id.commit).setOnClickListener {
            use(selectedIndex)
        }

        //重新加载
        multiStateView.setOnClickStateListener { status, _ ->
            if (status == 10004) {
                multiStateView.setStatus(10001)
                viewModel.getAllCoupon()
            }
        }

        adapter = ChoiceCouponAdapter(R.layout.main_item_choice_coupon)
        adapter.selectedId = viewModel.selectedId
        adapter.setOnItemClickListener { position, data: Coupons.Coupon ->
            selectedIndex = position
            adapter.selectedId = data.couponId
            adapter.notifyDataSetChanged()
        }

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter

        viewModel.couponList.observe(this, Observer {
            if (it == null) {
                multiStateView.setStatus(10004)
            } else {
                adapter.resetData(it)
                // Matches against adapter.selectedId rather than the view model's, so a row tapped
                // before a reload stays chosen; indexOfFirst gives -1 when no coupon matches.
                selectedIndex = it.indexOfFirst { coupon -> coupon.couponId == adapter.selectedId }
            }
        })

        viewModel.getAllCoupon()
    }


    private fun use(position: Int) {
        val result = Intent()
        val size = adapter.mDatas.size
        // For example, position 3 with 3 coupons, or the -1 from the no-use button, both put a
        // null coupon in the result.
        val coupon = if (position < 0 || size <= position)
            null
        else
            adapter.mDatas[position]

        result.putExtra("coupon", coupon)
        setResult(Activity.RESULT_OK, result)
        finish()
    }
}
