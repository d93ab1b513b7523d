package com.garvoza.sdk.devkit.rx

import com.garvoza.sdk.devkit.network.BaseRes
import com.garvoza.sdk.devkit.network.NetException
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    /**
     * Requests on io, results on the main thread; a code other than 1 becomes a [NetException].
     */
    fun <T : BaseRes> ts(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io())
            .map { if (it.code != 1) throw NetException(it) else it }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
