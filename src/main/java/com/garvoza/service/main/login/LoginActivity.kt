/*
 * Logs a user in with a phone number and the code texted to it. One button asks the server to send
 * the code. The other submits phone and code with the app key, passes the response through
 * EMUtil.passenger2User, starts InfoService and finishes with RESULT_OK, so the caller can tell
 * the login succeeded. Any failure is shown as a toast. Pending requests are dropped in onDestroy.
 */
package com.garvoza.service.main.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.app.AppActivity
import com.garvoza.sdk.devkit.network.NetDataUtil
import com.garvoza.sdk.devkit.rx.RxManager
import com.garvoza.sdk.devkit.rx.RxSchedulers
import com.garvoza.sdk.devkit.widget.toast.Toastly
import com.garvoza.sdk.repository.Api
import com.garvoza.service.main.R
import com.garvoza.service.main.service.InfoService
import com.garvoza.service.main.util.EMUtil

/**
 * Logs in with the phone and the code the server texts to it.
 */
class LoginActivity : AppActivity() {

    private val rxManager = RxManager()

    override fun getLayoutResId() = R.layout.main_activity_login

    override fun onCreateProxy(savedInstanceState: Bundle?) {
        EMUtil.toolBar(this, "登录")
        val phone = findViewById<EditText>(R.id.loginPhone)
        val code = findViewById<EditText>(R.id.loginCode)
        // The send button stays disabled after a successful send and is enabled again only on
        // failure, so a code can be asked for once per page unless the request fails.
        findViewById<View>(R.id.loginSendCode).setOnClickListener { send ->
            send.isEnabled = false
            rxManager.add(Api.instance().service.sendCode(phone.text.toString(), XAPP.instance().appKey)
                .compose(RxSchedulers.ts())
                .subscribe({ Toastly.e("验证码已发送") }, {
                    send.isEnabled = true
                    Toastly.e(NetDataUtil.message(it))
                }))
        }
        findViewById<View>(R.id.loginSubmit).setOnClickListener {
            rxManager.add(Api.instance().service.login(phone.text.toString(), code.text.toString(), XAPP.instance().appKey)
                .compose(RxSchedulers.ts())
                .compose(EMUtil.passenger2User())
                .subscribe({
                    InfoService.startTask(this)
                    setResult(Activity.RESULT_OK)
                    finish()
                }, { Toastly.e(NetDataUtil.message(it)) }))
        }
    }

    override fun onDestroy() {
        rxManager.clear()
        super.onDestroy()
    }
}
