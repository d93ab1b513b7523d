/*
 * Warns that num orders are unpaid and calls the pay action when "去支付" is pressed. newInstance is
 * the only place that sets both values.
 */
package com.garvoza.service.main.widget

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

/**
 * Tells the passenger of unpaid orders, which block a new one; "去支付" runs the pay action.
 */
class TipPayDialog : DialogFragment() {

    /**
     * Held only in memory, not in arguments, so a dialog recreated by the system has null here and
     * its pay button does nothing, while num survives in arguments.
     */
    private var onPay: (() -> Unit)? = null

    companion object {
        fun newInstance(num: Int, onPay: () -> Unit) = TipPayDialog().apply {
            arguments = Bundle().apply { putInt("num", num) }
            this.onPay = onPay
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("提示")
            .setMessage("您有${arguments?.getInt("num") ?: 0}个订单未支付，请先支付")
            .setNegativeButton("取消", null)
            .setPositiveButton("去支付") { _, _ -> onPay?.invoke() }
            .create()
}
