/*
 * Fetches the HTML for the alias given in TXT_ALIAS and shows it in a TextView under a toolbar
 * titled by TITLE. On failure, the error message takes the content's place. The request is dropped
 * in onDestroy.
 */
package com.garvoza.service.main.web

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.app.AppActivity
import com.garvoza.sdk.devkit.network.NetDataUtil
import com.garvoza.sdk.devkit.rx.RxSchedulers
import com.garvoza.sdk.devkit.rx.RxManager
import com.garvoza.sdk.repository.Api
import com.garvoza.service.main.R
import com.garvoza.service.main.util.EMUtil
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Shows the server's rich text of an alias under a title.
 */
@Route(path = "/main/richtxt")
class RichTxtActivity : AppActivity() {

    /**
     * Intent extra keys; FeeDetailActivity sets both to open the pricing rules.
     */
    companion object {
        const val TITLE = "title"
        const val TXT_ALIAS = "txt_alias"
    }

    private val rxManager = RxManager()

    override fun getLayoutResId() = R.layout.main_activity_rich_txt

    override fun onCreateProxy(savedInstanceState: Bundle?) {
        EMUtil.toolBar(this, intent.getStringExtra(TITLE) ?: "")
        val content = findViewById<TextView>(R.id.richContent)
        // Missing extras become empty strings, so the toolbar is set and the request is still
        // made.
        rxManager.add(Api.instance().service.getRichText(intent.getStringExtra(TXT_ALIAS) ?: "", XAPP.instance().appKey)
            .compose(RxSchedulers.ts())
            .subscribe({ content.text = Html.fromHtml(it.content ?: "") }, { content.text = NetDataUtil.message(it) }))
    }

    override fun onDestroy() {
        rxManager.clear()
        super.onDestroy()
    }
}
