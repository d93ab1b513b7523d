/*
 * Shows an order's total fee and its fee rows, all taken from the intent, and opens
 * RichTxtActivity with the rules alias when the rules link is tapped. Nothing is loaded here: the
 * caller supplies fee_amount, fee_detail and fee_rules.
 */
package com.garvoza.service.main.pay

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.garvoza.sdk.devkit.app.AppActivity
import com.garvoza.sdk.repository.pojo.FeeItem
import com.garvoza.service.main.R
import com.garvoza.service.main.util.EMUtil
import com.garvoza.service.main.web.RichTxtActivity
import java.util.Locale

/**
 * The fee of an order row by row (extras fee_detail, fee_amount) and a link to its pricing rules
 * (extra fee_rules, the rich text alias).
 */
class FeeDetailActivity : AppActivity() {

    override fun getLayoutResId() = R.layout.main_activity_fee_detail

    override fun onCreateProxy(savedInstanceState: Bundle?) {
        EMUtil.toolBar(this, "费用明细")
        // A missing amount shows as 0.0; one decimal place is kept, so 23 shows as 23.0元.
        findViewById<TextView>(R.id.feeAmount).text =
            String.format(Locale.CHINESE, "%.1f元", intent.getDoubleExtra("fee_amount", 0.0))
        val list = findViewById<LinearLayout>(R.id.feeList)
        // The as? cast checks only that the extra is a List; a missing extra adds no rows.
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("fee_detail") as? List<FeeItem>)?.forEach { item ->
            val row = LayoutInflater.from(this).inflate(R.layout.main_item_fee, list, false)
            // Each row takes its colours from the item, and setTextColor treats them as colour
            // values, not resource ids.
            row.findViewById<TextView>(R.id.feeTitle).apply { text = item.title; setTextColor(item.titleColor) }
            row.findViewById<TextView>(R.id.feeValue).apply { text = item.value; setTextColor(item.valueColor) }
            list.addView(row)
        }
        findViewById<TextView>(R.id.feeRules).setOnClickListener {
            startActivity(Intent(this, RichTxtActivity::class.java).apply {
                putExtra(RichTxtActivity.TITLE, "计价规则")
                // A missing fee_rules passes null, and RichTxtActivity then queries with an empty
                // alias.
                putExtra(RichTxtActivity.TXT_ALIAS, intent.getStringExtra("fee_rules"))
            })
        }
    }
}
