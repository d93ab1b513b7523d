/*
 * Shared helpers for screens and data: a short jump animation, applying the stored language,
 * toolbar setup, login checks and navigation, turning a server Passenger into a stored User, page
 * counting and a next-day test. Most helpers that touch DataLoader open it with begin() and close
 * it with apply(), even for reads. saveUser is the place where a profile becomes local login
 * state. It is called directly by InfoService and indirectly through passenger2User.
 */
package com.garvoza.service.main.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.repository.AppDatabase
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.sdk.repository.dao.User
import com.garvoza.sdk.repository.pojo.Passenger
import com.garvoza.service.main.R
import com.garvoza.service.main.login.LoginActivity

import io.reactivex.ObservableTransformer

import java.util.Calendar
import java.util.Date
import java.util.Locale

object EMUtil {
    fun jumpAnimation(view: View) {
        // Shifts the view 20 px upward over 200 ms at constant speed. Because fillAfter is false,
        // the view returns to its original position when the animation ends.
        val animation: Animation = TranslateAnimation(0f, 0f, 0f, -20f)
        animation.interpolator = LinearInterpolator()
        animation.duration = 200
        // 设置循环模式
        animation.repeatMode = Animation.REVERSE
        animation.fillAfter = false
        view.startAnimation(animation)
    }

    fun loadLanguage(context: Context) {
        val resources = context.resources
        val configuration = resources.configuration
        val metrics = resources.displayMetrics
        //更改语言
        val loader = DataLoader
            .instance()
            .begin()
        val language = loader.language
        loader.apply()
        // "zh-tw" selects Traditional Chinese (Taiwan); any other stored value falls back to
        // Simplified Chinese.
        configuration.locale = language
            .let {
                when (it) {
                    "zh-tw" -> Locale.TAIWAN
                    else -> Locale.SIMPLIFIED_CHINESE
                }
            }
        resources.updateConfiguration(configuration, metrics)
    }

    fun toolBar(activity: AppCompatActivity, title: String) {
        activity.apply {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            // The built-in title is blanked so only the custom toolbar_title TextView shows the
            // text. The layout must contain both ids.
            toolbar.title = ""
            toolbar.findViewById<TextView>(R.id.toolbar_title).text = title
            setSupportActionBar(toolbar)
        }
    }

    fun isLogin(): Boolean {
        val loader = DataLoader
            .instance()
            .begin()
        val login = loader.isLogin
        loader.apply()
        return login
    }

    fun toLogin(activity: Activity?) {
        // A null activity makes this a no-op.
        activity
            ?.startActivity(Intent(activity, LoginActivity::class.java))
    }

    /**
     * Each Passenger is passed through saveUser, so subscribing also writes to the database and
     * DataLoader.
     */
    fun passenger2User(): ObservableTransformer<Passenger, User> =
        ObservableTransformer { upstream -> upstream.map { saveUser(it) } }

    fun saveUser(passenger: Passenger): User {
        val user = User()
        // passenger.info must be non-null, otherwise the !! throws; InfoService checks info before
        // calling.
        user.userId = passenger.info!!.memberId
        user.version = passenger.info!!.version
        user.userName = passenger.info!!.name
        user.userPhone = passenger.info!!.phone
        // The stored avatar is the host prefix plus the relative path, e.g. "h/" + "a.jpg" gives
        // "h/a.jpg".
        user.userAvatar = XAPP.instance().hostPic + passenger.info!!.avatar
        // A missing grade defaults singleOrder to 1, and a missing token leaves qiniuToken null.
        user.singleOrder = passenger.grade?.singleOrder ?: 1
        user.companyId = passenger.info!!.companyId
        user.country = passenger.info!!.country
        user.qiniuToken = passenger.token?.qiniuToken
        user.gender = passenger.info!!.gender
        user.urgentName = passenger.info!!.urgentName
        user.urgentPhone = passenger.info!!.urgentPhone
        user.canSign = passenger.info!!.canSign
        // The insert runs on the caller's thread; from InfoService that is an io thread.
        AppDatabase
            .getInstance()
            .userDao()
            .insertUser(user)
        // After this, isLogin() returns true and the stored user id matches the inserted row.
        DataLoader
            .instance()
            .begin()
            .putLogin(true)
            .putUserId(user.userId)
            .putUserPhone(user.userPhone)
            .putUserName(user.userName)
            .apply()
        return user
    }

    fun getTotalPage(total: Int, limit: Int): Int {
        // Ceiling division: 25 items at 10 per page gives 2 remainder 5, so 3 pages; 20 gives
        // exactly 2. A limit of 0 throws ArithmeticException.
        return if (total % limit == 0) total / limit else total / limit + 1
    }

    /**
     * 当时时间是否是分时[time]的次日
     * false  表示时间未过  true 表示时间已过
     */
    fun isNextDay(time: Long): Boolean {
        // Builds midnight at the start of the day after time, then returns whether now is later.
        // For example, time on the 5th at 15:00 gives the 6th at 00:00:00, so any moment after
        // that on the 6th returns true.
        val curr = Date(System.currentTimeMillis())
        val calendar = Calendar.getInstance()
        calendar.time = curr

        val date = Date(time)
        val next = Calendar.getInstance()
        next.time = date

        // Setting year and month to their own values changes nothing. DATE + 1 rolls over month
        // and year ends because Calendar is lenient by default, e.g. the 31st becomes the 1st of
        // the next month. Milliseconds are not cleared.
        next.set(Calendar.YEAR, next.get(Calendar.YEAR))
        next.set(Calendar.MONTH, next.get(Calendar.MONTH))
        next.set(Calendar.DATE, next.get(Calendar.DATE) + 1)
        next.set(Calendar.HOUR_OF_DAY, 0)
        next.set(Calendar.MINUTE, 0)
        next.set(Calendar.SECOND, 0)

        return calendar.after(next)
    }
}
