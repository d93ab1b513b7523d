/*
 * Loads orders page by page for the list screen and publishes them through the inherited mState
 * and mData. Each response is merged so that running orders, flagged run = true, come before
 * finished ones. The page counter advances only after a successful response, so a failed load
 * repeats the same page. refreshData resets the counter to 1 before loading.
 */
package com.garvoza.service.main.order

import android.app.Application

import com.garvoza.sdk.devkit.widget.MultiStateView
import com.garvoza.sdk.repository.pojo.Order
import com.garvoza.service.main.util.LoadMoreViewModel

class TravelListViewModel(application: Application) : LoadMoreViewModel<Order>(application) {
    private val LIMIT = 20
    private var page: Int = 1
    /**
     * Set only from the first page's totals and reused for every later page.
     */
    private var totalPage = 0
    private val mModel = TravelListModel()
    override fun loadData() {
        val disposable = mModel.orders(page, LIMIT)
                .subscribe({
                    if (page == 1) {
                        totalPage = getTravelPage(it.runTotal, it.finishTotal)
                    }
                    val datas = ArrayList<Order>()
                    it.runOrders?.run {
                        for (e in this) {
                            e.run = true
                            datas.add(e)
                        }
                    }

                    if (it.finishOrders != null && !it.finishOrders!!.isEmpty()) {
                        datas.addAll(it.finishOrders!!)
                    }
                    // An empty first page sets the empty state instead of publishing data; an empty
                    // later page is still published.
                    if (datas.isEmpty() && page == 1) {
                        mState.value = MultiStateView.VIEW_STATE_EMPTY
                    } else {
                        pageData.run {
                            datasets = datas
                            currentPage = page
                            totalPage = this@TravelListViewModel.totalPage
                            mData.value = this
                        }
                    }
                    // The error branch does not increment this, so the next loadData asks for the
                    // same page again.
                    page++
                }, {
                    // A failure on page 1 sets the error state; on later pages it publishes empty
                    // page data with zero counts.
                    if (page == 1) {
                        mState.value = MultiStateView.VIEW_STATE_ERROR
                    } else {
                        pageData.run {
                            datasets = null
                            currentPage = 0
                            totalPage = 0
                            mData.value = this
                        }
                    }
                })

        mRxManager.add(disposable)
    }

    override fun refreshData() {
        page = 1
        loadData()
    }

    /**
     * Ceiling division of the combined total by LIMIT. For example, 25 running + 20 finished = 45,
     * and 45 % 20 = 5, so the result is 45 / 20 + 1 = 3. A total of 40 gives exactly 2, and a
     * total of 0 gives 0.
     */
    private fun getTravelPage(runTotal: Int, finishTotal: Int): Int {
        val total = runTotal + finishTotal
        return if (total % LIMIT == 0) {
            total / LIMIT
        } else {
            total / LIMIT + 1
        }
    }
}
