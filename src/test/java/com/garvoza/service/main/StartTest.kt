/*
 * Tests the app's start without a login: the two business tabs, the zhuanche home at the user's
 * simulated position with its start named by a reverse geocode, a switch to the daijia tab, and
 * the trips entry sending an anonymous user to LoginActivity. It also covers QueryCompanyMapper,
 * which rejects any company whose code is not 1 and maps business tags to routes. The last test
 * covers EMUtil's paging, day and language rules.
 */
package com.garvoza.service.main

import android.content.Context
import android.support.design.widget.TabLayout
import com.garvoza.AppTest
import com.garvoza.sdk.devkit.network.NetException
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.sdk.repository.pojo.Company
import com.garvoza.service.main.home.QueryCompanyMapper
import com.garvoza.service.main.login.LoginActivity
import com.garvoza.service.main.util.EMUtil
import com.garvoza.service.zhuanche.home.HomeFragment as ZCHome
import com.garvoza.service.daijia.home.HomeFragment as DJHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class StartTest : AppTest() {

    @Test
    fun startShowsTheCompanysBusinessesOnTheMapAtTheUsersPlace() {
        val home = home()
        val tabs = home.findViewById<TabLayout>(R.id.businessTab)
        assertEquals("专车", tabs.getTabAt(0)!!.text)
        assertEquals("代驾", tabs.getTabAt(1)!!.text)
        val zc = home.shown(ZCHome::class.java)!!
        // The company longitude 104.0660 comes from the server and differs from the simulated fix
        // at 104.0658.
        assertEquals(104.0660, zc.arguments!!.getDouble("company_longitude"), 1e-6)
        // my location moves the map there, and its centre is named by the reverse geocode
        waitFor("start site") { zc.view!!.findViewById<android.widget.TextView>(com.garvoza.service.zhuanche.R.id.tvStart).text.toString() == "天府广场" }
        assertEquals(30.6574, home.map.cameraPosition.target.latitude, 1e-4)

        tabs.getTabAt(1)!!.select()
        idle()
        assertNotNull(home.shown(DJHome::class.java))
        // the trips entry asks an anonymous user to log in
        home.findViewById<android.view.View>(R.id.toTravel).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun companyMapperTakesOnlyCodeOne() {
        for (company in listOf(null, Company().apply { code = 0 })) {
            // A null company and one with code 0 both make the mapper throw NetException.
            assertTrue(runCatching { QueryCompanyMapper.apply(company) }.exceptionOrNull() is NetException)
        }
        val ok = Company().apply {
            code = 1
            info = Company.Info().apply { companyId = 7 }
            businessList = listOf(Company.Item().apply { tagName = "daijia" }, Company.Item().apply { tagName = "other" })
        }
        QueryCompanyMapper.apply(ok)
        // The tag "daijia" maps to "/daijia/home", and an unknown tag leaves clazzPath null.
        assertEquals("/daijia/home", ok.businessList!![0].clazzPath)
        assertEquals(null, ok.businessList!![1].clazzPath)
        // The mapper also stores the company id in DataLoader.
        assertEquals(7L, DataLoader.instance().companyId)
    }

    @Test
    fun utilRules() {
        // Pages round up: 25 items at 10 per page gives 3, and 20 gives exactly 2.
        assertEquals(3, EMUtil.getTotalPage(25, 10))
        assertEquals(2, EMUtil.getTotalPage(20, 10))
        assertTrue(EMUtil.isNextDay(System.currentTimeMillis() - 2 * 86_400_000L))
        assertFalse(EMUtil.isNextDay(System.currentTimeMillis()))

        val prefs = app.getSharedPreferences("data_loader", Context.MODE_PRIVATE)
        // "zh-tw" gives TAIWAN, while "en" and a missing value both give SIMPLIFIED_CHINESE.
        for ((language, locale) in listOf("zh-tw" to Locale.TAIWAN, "en" to Locale.SIMPLIFIED_CHINESE, null to Locale.SIMPLIFIED_CHINESE)) {
            // commit writes synchronously, so loadLanguage reads the new value.
            prefs.edit().putString("language", language).commit()
            EMUtil.loadLanguage(app)
            assertEquals(locale, app.resources.configuration.locale)
        }
    }
}
