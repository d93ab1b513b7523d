package com.garvoza.service.main.util

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import cn.langwazi.rvhelper.adapter.PageData
import com.garvoza.sdk.devkit.app.BaseViewModel

/**
 * A paged list: [mData] carries each page, [mState] the MultiStateView state of a first page that
 * failed (2) or came empty (3).
 */
abstract class LoadMoreViewModel<Data>(application: Application) : BaseViewModel(application) {

    val mState = MutableLiveData<Int>()
    val mData = MutableLiveData<PageData<Data>>()
    val pageData = PageData<Data>()

    /** Loads the next page. */
    abstract fun loadData()

    /** Loads the first page again. */
    abstract fun refreshData()

    fun refresh() = refreshData()

    fun loadMore() = loadData()
}
