/*
 * Launcher registered under the route "/app/home": it asks ARouter for "/main/home" and finishes
 * at once, so it does not remain on the back stack.
 */
package com.kmsj.sjdj.client.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The launcher: opens the home page.
 */
@Route(path = "/app/home")
class IndexActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().build("/main/home").navigation(this)
        finish()
    }
}
