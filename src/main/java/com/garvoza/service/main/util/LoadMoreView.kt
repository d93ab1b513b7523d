/*
 * Connects a pull-to-refresh list with load-more paging to a LoadMoreViewModel. Both initViews
 * overloads supply a context and a lifecycle owner to one private setup. That setup routes refresh
 * gestures, retry taps on the state view and load-more requests to the view model. It also
 * attaches the adapter with a vertical layout and observes state and data. Data flows from mData
 * straight into the adapter, and the first load is triggered last.
 */
package com.garvoza.service.main.util

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import cn.langwazi.rvhelper.adapter.LoadMoreAdapter

import com.garvoza.sdk.devkit.app.AppActivity
import com.garvoza.sdk.devkit.app.AppFragment
import com.garvoza.sdk.devkit.widget.MultiStateView

/**
 * 注释：带加载更多策略的初始化封装
 */
class LoadMoreView<Data> {

    fun initViews(
        appActivity: AppActivity,
        refresh: SwipeRefreshLayout,
        multiStateView: MultiStateView,
        adapter: LoadMoreAdapter<Data>,
        viewModel: LoadMoreViewModel<Data>,
        more: RecyclerView
    ) {
        views(
            appActivity, appActivity,
            refresh, multiStateView,
            adapter, viewModel, more
        )
    }

    fun initViews(
        appFragment: AppFragment,
        refresh: SwipeRefreshLayout,
        multiStateView: MultiStateView,
        adapter: LoadMoreAdapter<Data>,
        viewModel: LoadMoreViewModel<Data>,
        more: RecyclerView
    ) {
        views(
            appFragment.activity!!, appFragment,
            refresh, multiStateView,
            adapter, viewModel, more
        )
    }

    private fun views(
        context: Context,
        owner: LifecycleOwner,
        refresh: SwipeRefreshLayout,
        multiStateView: MultiStateView,
        adapter: LoadMoreAdapter<Data>,
        viewModel: LoadMoreViewModel<Data>,
        more: RecyclerView
    ) {
        //开启下拉刷新
        refresh.isRefreshing = true
        refresh.setOnRefreshListener { viewModel.refresh() }
        // Tapping the state view, such as an error screen, switches back to content and reloads
        // from the start.
        multiStateView.setOnClickStateListener { _, _ ->
            multiStateView.viewState = MultiStateView.VIEW_STATE_CONTENT
            refresh.isRefreshing = true
            viewModel.refresh()
        }

        //开启加载更多
        adapter.isEnableLoadMore = true
        adapter.setOnRequestLoadListener { viewModel.loadMore() }

        more.layoutManager = LinearLayoutManager(context)
        more.adapter = adapter
        viewModel
            .mState
            .observe(owner, Observer { state ->
                state?.let { multiStateView.viewState = it }
            })
        viewModel
            .mData
            .observe(owner, Observer { data ->
                refresh.isRefreshing = false
                multiStateView.viewState = MultiStateView.VIEW_STATE_CONTENT
                // Each emission replaces the whole list.
                adapter.setNewData(data)
            })
        // Called after the observers are registered, so the first result is delivered to the
        // adapter.
        viewModel.loadData()
    }
}
