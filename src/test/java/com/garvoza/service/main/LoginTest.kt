/*
 * Tests the login page and InfoService, which runs after login. The first test sends a code, has a
 * wrong code refused, then submits the code read from the admin endpoint. It checks the login
 * flag, the user id 1001, the user row in the database, and that InfoService was started. The
 * service tests check the pay flags and amount it stores, that it stops itself on a network error,
 * and that it registers for pushes. The class subscribes itself to EventBus to catch EventEmployee
 * pushes; AppTest's teardown clears the default bus, so the subscription does not outlive the
 * test.
 */
package com.garvoza.service.main

import android.widget.EditText
import com.garvoza.AppTest
import com.garvoza.sdk.repository.AppDatabase
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.sdk.repository.dao.User
import com.garvoza.sdk.repository.event.EventEmployee
import com.garvoza.service.main.login.LoginActivity
import com.garvoza.service.main.service.InfoService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    /**
     * Set from the EventBus callback and polled by waitFor on the main looper.
     */
    private var employee: EventEmployee? = null

    @Subscribe
    fun onEmployee(event: EventEmployee) {
        employee = event
    }

    @Test
    fun loginWithTheTextedCodeSavesTheUser() {
        val page = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        page.findViewById<EditText>(R.id.loginPhone).setText("13800000000")
        page.window.decorView.click(R.id.loginSendCode)
        waitFor("code sent") { toast() == "验证码已发送" }
        page.findViewById<EditText>(R.id.loginCode).setText("0000")
        page.window.decorView.click(R.id.loginSubmit)
        // A refusal counts as any newer toast that replaces the code-sent one, whatever its text.
        waitFor("refusal") { toast() != "验证码已发送" }
        assertFalse(DataLoader.instance().isLogin)

        // The first run of four digits in the admin reply is taken as the real code.
        page.findViewById<EditText>(R.id.loginCode).setText(Regex("(\\d{4})").find(admin("admin/code?phone=13800000000"))!!.value)
        page.window.decorView.click(R.id.loginSubmit)
        waitFor("login") { page.isFinishing }
        assertTrue(DataLoader.instance().isLogin)
        assertEquals(1001L, DataLoader.instance().userId)
        var user: User? = null
        // observeForever needs no lifecycle owner, and the row loads in the background, hence the
        // wait.
        AppDatabase.getInstance().userDao().getUser().observeForever { user = it }
        waitFor("user row") { user != null }
        assertEquals("张三", user!!.userName)
        assertEquals(InfoService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun infoServiceKeepsSysInfoAndRegistersTheDeviceForPush() {
        login()
        val service = Robolectric.buildService(InfoService::class.java).create().get()
        // InfoService runs its requests as one chain and stops itself only when that chain ends.
        waitFor("the chain to end") { shadowOf(service).isStoppedBySelf }
        assertTrue(DataLoader.instance().isAliPay)
        assertFalse(DataLoader.instance().isUnion)
        assertTrue(DataLoader.instance().money1 > 0)
        // pushes for this passenger now reach the app
        EventBus.getDefault().register(this)
        // Moving order 2026 through admin makes the server push the driver's position, which
        // arrives as an EventEmployee.
        admin("admin/order/move?order_id=2026&lat=30.66&lng=104.07")
        waitFor("the driver's position") { employee != null }
        assertEquals(2026L, employee!!.info!!.orderId)
    }

    @Test
    fun infoServiceStopsOnAnError() {
        login()
        // With the server down the first request fails, the service stops itself, and money1 keeps
        // its default of 0.
        server.stop()
        val service = Robolectric.buildService(InfoService::class.java).create().get()
        waitFor("the service to stop") { shadowOf(service).isStoppedBySelf }
        assertEquals(0f, DataLoader.instance().money1)
    }
}
