/*
 * Runs once when the service is created: it reads the stored user id, then makes three requests
 * one after another. The first fetches system settings and stores payment channels and fee tiers.
 * The second fetches the user's profile and saves it locally. The third registers the device's
 * model, app version and push device id. The chain is subscribed off the main thread and kept in
 * an RxManager, which onDestroy clears. The service stops itself once the chain completes or
 * fails, and callers start and stop it through the companion helpers.
 */
package com.garvoza.service.main.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.network.BaseRes
import com.garvoza.sdk.devkit.network.NetException
import com.garvoza.sdk.devkit.rx.RxManager
import com.garvoza.sdk.devkit.util.SysUtil
import com.garvoza.sdk.repository.Api
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.service.main.util.EMUtil

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

/**
 * 获取配置信息服务
 */
class InfoService : Service() {
    private val rxManager = RxManager()
    private val mHandler = Handler()
    /**
     * Read once in onCreate before the requests are built, so all three calls use the id stored at
     * start-up.
     */
    private var userId = 0L
    var errorCount = 0

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        val loader = DataLoader
            .instance()
            .begin()
        userId = loader.userId
        // Even a plain read is wrapped in begin()/apply(), the same pairing used for every
        // DataLoader access in these files.
        loader.apply()

        // Must follow the userId read, because updateUser and putDevice pass userId as an argument
        // when their Observables are built.
        beginTask()
    }

    override fun onDestroy() {
        rxManager.clear()
        super.onDestroy()
    }

    private fun beginTask() {
        val sys = updateSysInfo()
        val user = updateUser()
        val device = putDevice()

        // concat subscribes to each source only after the previous one completes. Device
        // registration therefore waits for settings and user, and an error from any of them ends
        // the chain so the later ones never run.
        val net = Observable.concat(sys, user, device)
        handle(net)
    }

    private fun putDevice(): Observable<BaseRes> {
        // Joins brand, model and OS build into one label, e.g. "B M(系统：9)"; Locale.CHINESE has no
        // effect on plain %s fields.
        val brand = String.format(
            Locale.CHINESE, "%s %s(系统：%s)",
            SysUtil.getPhoneBrand(),
            SysUtil.getPhoneModel(),
            SysUtil.getBuildVersion()
        )
        val version = String.format(
            Locale.CHINESE, "%s(版本号：%s)",
            SysUtil.getVersionName(this),
            SysUtil.getVersionCode(this)
        )
        val deviceId = PushServiceFactory.getCloudPushService().deviceId
        return Api.instance().service
            .putDevice(brand, version, userId, deviceId, XAPP.instance().appKey)
    }

    private fun updateUser(): Observable<BaseRes> {
        return Api
            .instance()
            .service
            .queryUserInfo(userId, XAPP.instance().appKey)
            .map { passenger ->
                if (passenger == null || passenger.code != 1 || passenger.info == null) {
                    throw NetException(passenger)
                }
                // Persists the profile to the database and marks the user as logged in before the
                // value is passed on.
                EMUtil.saveUser(passenger)
                passenger
            }
    }

    private fun updateSysInfo(): Observable<BaseRes> {
        return Api
            .instance()
            .service
            .getSysInfo(XAPP.instance().appKey)
            .map { info ->
                if (info?.code != 1) {
                    throw NetException(info)
                }
                //可用支付方式
                val payChannel = info.payChannel
                var aliPay = false
                var wxPay = false
                var union = false
                // If the server sends no channel list, all three payment flags are stored as
                // false.
                if (payChannel != null) {
                    aliPay = payChannel.contains("CHANNEL_APP_ALI")
                    wxPay = payChannel.contains("CHANNEL_APP_WECHAT")
                    union = payChannel.contains("CHANNEL_APP_UNION")
                }
                //费用档次
                var money1 = 100f
                var money2 = 300f
                var money3 = 500f
                var money4 = 1000f
                val sys = info.sys
                if (sys != null) {
                    money1 = sys.money1
                    money2 = sys.money2
                    money3 = sys.money3
                    money4 = sys.money4
                }
                // All seven values are written in one begin()/apply() session.
                DataLoader
                    .instance()
                    .begin()
                    .putAliPay(aliPay)
                    .putWxPay(wxPay)
                    .putUnion(union)
                    .putMoney1(money1)
                    .putMoney2(money2)
                    .putMoney3(money3)
                    .putMoney4(money4)
                    .apply()
                info
            }
    }

    private fun handle(observable: Observable<BaseRes>) {
        // Results are stored inside the map steps, so onNext ignores the values. Both error and
        // completion stop the service.
        val disposable = observable
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ }, { stopSelf() }, { this.stopSelf() })
        // Kept so that onDestroy can dispose the chain if the service is stopped before it
        // finishes.
        rxManager.add(disposable)
    }

    companion object {
        fun startTask(context: Context) {
            // Starting an already running service does not call onCreate again, so the requests
            // run only once per service lifetime.
            Intent(context, InfoService::class.java)
                .apply {
                    context.startService(this)
                }
        }

        fun stopTask(context: Context) {
            Intent(context, InfoService::class.java)
                .apply {
                    context.stopService(this)
                }
        }
    }
}
