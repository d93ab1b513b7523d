/*
 * Gathers subscriptions in one CompositeDisposable; clear() disposes all of them, and the
 * container still accepts new ones afterwards.
 */
package com.garvoza.sdk.devkit.rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class RxManager {
    private val disposables = CompositeDisposable()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun clear() = disposables.clear()
}
