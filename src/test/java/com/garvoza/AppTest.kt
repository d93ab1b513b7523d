/*
 * Base class for Robolectric tests that run the whole app against a StubServer listening on the
 * port of the app's host. Before each test it starts that server, grants location and contacts
 * permissions and simulates a fixed GPS fix. After each test it stops the server and nulls the
 * static singletons of DataLoader, AppDatabase and EventBus by reflection, so the next test builds
 * fresh ones. Every wait advances the main looper in 20 ms steps while also sleeping in real time,
 * so requests on worker threads can finish. The page helpers chain screens by handing the intent
 * one activity started to the next Robolectric build.
 */
package com.garvoza

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.garvoza.sdk.address.SiteActivity
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.repository.Api
import com.garvoza.sdk.repository.AppDatabase
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.service.main.R
import com.garvoza.service.main.home.HomeActivity
import com.garvoza.service.main.order.TravelListFragment
import com.garvoza.service.main.widget.TipPayDialog
import com.garvoza.service.main.util.EMUtil
import com.kmsj.sjdj.client.activity.IndexActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.net.URL
import java.time.Duration

/** The app against the stand-in server; the app's singletons start afresh in each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Tests that stop and restart the server reassign this, so stopServer always stops the
     * instance that is current at teardown.
     */
    lateinit var server: StubServer
    val app: XAPP get() = RuntimeEnvironment.getApplication() as XAPP

    @Before
    fun startServer() {
        // The server takes the port of the app's configured host, so the app's ordinary network
        // calls reach it without any change to the app.
        server = StubServer.start(URL(app.host).port)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS)
        // Later checks of the map camera and of the start site depend on these coordinates.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.6574; longitude = 104.0658; time = 1 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
    }

    @After
    fun stopServer() {
        server.stop()
        // If a field is renamed in one of these classes, getDeclaredField throws here and every
        // test fails in teardown rather than in its body.
        listOf(DataLoader::class.java to "instance", AppDatabase::class.java to "instance", EventBus::class.java to "defaultInstance")
            .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
    }

    /**
     * Polls the condition until it holds, and throws IllegalStateException naming what after 15
     * seconds of wall-clock time.
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Moves Robolectric's clock and runs due main-thread tasks, such as posted LiveData
            // and Rx results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep gives background threads time to deliver their results to the looper.
            Thread.sleep(10)
        }
    }

    /** Lets the app run for a while, requests on other threads included. */
    fun idle(ms: Long = 500) = repeat((ms / 20).toInt()) {
        // With the default of 500 ms this runs 25 steps, each advancing the looper 20 ms and
        // sleeping 10 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }

    /**
     * A plain GET on the app's host that returns the body as text, used to query and drive the
     * server's admin endpoints.
     */
    fun admin(path: String) = URL(app.host + path).readText()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** What LoginActivity does, without its page. */
    fun login(phone: String = "13800000000") {
        Api.instance().service.sendCode(phone, app.appKey).blockingFirst()
        // Takes the digits after "sms_code":" in the admin reply; the !! throws when the server
        // reports no code for that phone.
        val code = Regex("\"sms_code\":\"(\\d+)").find(admin("admin/code?phone=$phone"))!!.groupValues[1]
        // Stores the login result as the current user, so later requests and DataLoader see a
        // logged-in passenger.
        EMUtil.saveUser(Api.instance().service.login(phone, code, app.appKey).blockingFirst())
    }

    /** The app from its launcher to the home page with its business tabs. */
    fun home(): HomeActivity {
        val index = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        // The intent that IndexActivity started is used to build HomeActivity, so the home page
        // receives exactly what the launcher sent.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(index).nextStartedActivity).setup().get()
        // The home page counts as ready only when the server's business list has produced two
        // tabs.
        waitFor("business tabs") { home.findViewById<TabLayout>(R.id.businessTab).tabCount == 2 }
        return home
    }

    /**
     * Casts the receiver to HomeActivity, so this throws ClassCastException for any other
     * activity, and returns the last visible fragment of the type, or null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> Activity.shown(type: Class<T>): T? = (this as HomeActivity).supportFragmentManager.fragments
        .lastOrNull { type.isInstance(it) && it.isVisible } as T?

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    /** Lays a list out and gives its row at position. */
    fun RecyclerView.row(position: Int): View {
        // An exact 1080 by 4000 px measure and layout make the list bind rows; a position that
        // does not fit in that height has no holder, and the !! then throws.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.tap(position: Int) = row(position).performClick()

    /** Answers the SiteActivity the page started with the first place named like [name]. */
    fun pickSite(page: Activity, name: String) {
        // The page must have just started SiteActivity; its intent is reused both to build that
        // activity and to route the result back.
        val intent = shadowOf(page).nextStartedActivity
        val site = Robolectric.buildActivity(SiteActivity::class.java, intent).setup().get()
        site.findViewById<EditText>(com.kmsj.sjdj.client.R.id.siteSearch).setText(name)
        val list = site.findViewById<RecyclerView>(com.kmsj.sjdj.client.R.id.siteList)
        // One or two results count as a match, and the first one is always picked.
        waitFor("places named $name") { list.adapter!!.itemCount in 1..2 }
        list.tap(0)
        // Hands the site's result code and intent to the page as if SiteActivity had returned on
        // its own.
        shadowOf(page).receiveResult(intent, shadowOf(site).resultCode, shadowOf(site).resultIntent)
    }

    /** The unpaid-orders tip's pay button leads to the trips. */
    fun payTip(home: HomeActivity) {
        // Waits for the TipPayDialog fragment, presses its positive button (button1), then waits
        // for the trips list to be shown.
        waitFor("tip") { home.supportFragmentManager.fragments.any { it is TipPayDialog } }
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        waitFor("trips") { home.shown(TravelListFragment::class.java) != null }
    }

    /**
     * Reads AMap's private markers list by reflection; it fails if that field is absent or
     * renamed.
     */
    @Suppress("UNCHECKED_CAST")
    fun AMap.markers() = AMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(this) as List<Marker>

    /**
     * Same reflection on AMap's private polylines list.
     */
    @Suppress("UNCHECKED_CAST")
    fun AMap.lines() = AMap::class.java.getDeclaredField("polylines").apply { isAccessible = true }.get(this) as List<Polyline>
}
