package com.garvoza.sdk.devkit.app

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.garvoza.sdk.devkit.rx.RxManager

/**
 * Requests added to [mRxManager] are disposed with the view model.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val mRxManager = RxManager()

    override fun onCleared() {
        mRxManager.clear()
        super.onCleared()
    }
}
