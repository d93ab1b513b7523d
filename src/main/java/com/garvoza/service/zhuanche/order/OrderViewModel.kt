/*
 * Loads one order with its fee data for a screen, refetches it whenever an order event arrives on
 * the event bus, and turns the stored fee into display rows. queryOrder clears the route, fetches
 * through the model, publishes the order to observers and keeps the fee for getDetailItems. On
 * failure it retries every two seconds until it succeeds or the view model is cleared. getPathway
 * fetches route points separately, and orderId must be set before any query runs.
 */
package com.garvoza.service.zhuanche.order

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.graphics.Color
import android.os.Handler
import com.garvoza.sdk.devkit.app.BaseViewModel
import com.garvoza.sdk.repository.event.EventOrder
import com.garvoza.sdk.repository.pojo.FeeItem
import com.garvoza.sdk.repository.pojo.Order
import com.garvoza.sdk.repository.pojo.OrderFee
import com.garvoza.sdk.repository.pojo.Pathway
import java.util.ArrayList
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderViewModel(application: Application) : BaseViewModel(application) {

    /**
     * While null, queryOrder does nothing, so event refreshes and scheduled retries are skipped
     * too.
     */
    internal var orderId: Long? = null
    private val mModel = OrderModel()
    /**
     * Set only by a successful queryOrder; getDetailItems returns null until then.
     */
    private var orderFee: OrderFee? = null
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view model, and
     * it is where pending retries wait.
     */
    internal val mErrorHandler = Handler()

    internal var order = MutableLiveData<Order>()
    internal var pathWay = MutableLiveData<MutableList<Pathway.Point>>()

    /**
     * Every EventOrder, whatever its contents, triggers a refetch of the current orderId on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveOrder(event: EventOrder) {
        queryOrder(0)
    }

    internal fun queryOrder(index: Int) {
        // Drops any pending retry first, so an old retry and this new query cannot both run.
        mErrorHandler.removeCallbacksAndMessages(null)
        orderId?.let { orderId ->
            pathWay.value = null
            val disposable = mModel.findOne(orderId).subscribe({
                orderFee = it.orderFee
                order.value = it.order
            }, {
                it.printStackTrace()
                // There is no retry limit; the loop stops only on success, a new query or
                // onCleared.
                mErrorHandler.postDelayed({ queryOrder(index) }, 2000)//查询失败时 2秒后再次查询
            })
            mRxManager.add(disposable)
        }
    }

    internal fun getPathway(orderId: Long) {
        val disposable = mModel.queryPathway(orderId).subscribe({
            // On error the failure is only logged, so pathWay keeps whatever value it had.
            pathWay.value = it
        }, {
            it.printStackTrace()
        })
        mRxManager.add(disposable)
    }

    init {
        // Registering here makes events arrive from construction on; onCleared undoes it.
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        // Removes a pending retry so it cannot fire after the view model is cleared.
        mErrorHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    /**
     * Rows come in a fixed order, and each amount is formatted to one decimal, so 12.34 becomes
     * "12.3元".
     */
    internal fun getDetailItems(): ArrayList<FeeItem>? {
        return orderFee?.let {
            val feeItem = { title: String, value: String ->
                FeeItem().apply {
                    this.title = title
                    this.value = value
                }
            }
            val items = ArrayList<FeeItem>()
            items.add(feeItem("起步价", String.format(Locale.CHINESE, "%.1f元", it.startPrice)))
            items.add(feeItem(String.format(Locale.CHINESE, "里程费(%.1f公里)", it.distance),
                    String.format(Locale.CHINESE, "%.1f元", it.distanceFee)))
            items.add(feeItem(String.format(Locale.CHINESE, "时间费(%d分钟)", it.time),
                    String.format(Locale.CHINESE, "%.1f元", it.timeFee)))
            items.add(feeItem(String.format(Locale.CHINESE, "等待费用(%d分钟)", it.waitTime),
                    String.format(Locale.CHINESE, "%.1f元", it.waitFee)))
            items.add(feeItem(String.format(Locale.CHINESE, "高峰费(%.1f公里)", it.peakMile),
                    String.format(Locale.CHINESE, "%.1f元", it.peakCost)))
            items.add(feeItem(String.format(Locale.CHINESE, "夜间里程费(%.1f公里)", it.nightMile),
                    String.format(Locale.CHINESE, "%.1f元", it.nightPrice)))
            items.add(feeItem(String.format(Locale.CHINESE, "夜间时间费(%d分钟)", it.nightTime),
                    String.format(Locale.CHINESE, "%.1f元", it.nightTimePrice)))
            items.add(feeItem(String.format(Locale.CHINESE, "低速费(%d分钟)", it.lowSpeedTime),
                    String.format(Locale.CHINESE, "%.1f元", it.lowSpeedCost)))
            items.add(feeItem("垫付费", String.format(Locale.CHINESE, "%.1f元", it.crossFee)))
            items.add(feeItem("已支付", String.format(Locale.CHINESE, "%.1f元", it.prePay)))
            items.add(feeItem("优惠券抵扣", String.format(Locale.CHINESE, "%.1f元", it.couponFee)))
            items.add(feeItem("附加费", String.format(Locale.CHINESE, "%.1f元", it.otherFee)))
            // The minimum-charge row appears only for a positive value; zero is omitted.
            if (it.minCost > 0) {
                items.add(feeItem("最低消费", String.format(Locale.CHINESE, "%.1f元", it.minCost)))
            }
            // An unrecognised or null payType yields no title, so the total row is left out.
            val title = when (it.payType) {
                "alipay" -> "支付宝支付"
                "weixin" -> "微信支付"
                "balance" -> "余额支付"
                "unionpay" -> "银联支付"
                "sign" -> "签单支付"
                "helppay" -> "司机代付"
                else -> null
            }
            title?.let { payTitle ->
                val item = feeItem(payTitle, String.format(Locale.CHINESE, "%.1f元", it.totalFee))
                // Only the total row is coloured, on both its title and its value.
                item.titleColor = Color.parseColor("#ffcc00")
                item.valueColor = Color.parseColor("#ffcc00")
                items.add(item)
            }
            items
        }
    }
}
