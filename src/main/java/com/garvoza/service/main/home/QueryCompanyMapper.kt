/*
 * Checks a company response inside an RxJava map step. A response with code 1 is passed on after
 * its company id, short name and phone are saved through DataLoader and its businesses get home
 * routes. A missing info block only skips the save. A null response or any other code throws
 * NetException.
 */
package com.garvoza.service.main.home

import com.garvoza.sdk.devkit.network.NetException
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.sdk.repository.pojo.Company
import io.reactivex.functions.Function

object QueryCompanyMapper : Function<Company, Company> {
    override fun apply(company: Company?): Company {

        //写入公司信息到本地，并为各业务设置首页路由
        company?.let {
            if (it.code == 1) {
                it.info?.let { data ->

                    DataLoader.instance().begin()
                        .putCompanyId(data.companyId)
                        .putCompanyName(data.companyShortName)
                        .putCompanyPhone(data.telephone)
                        .apply()
                }

                // Only businesses tagged "zhuanche" or "daijia" get a route here; other tags keep
                // whatever clazzPath they already had, and a null list is skipped.
                it.businessList?.sortedWith(BusinessComparator)?.run {
                    forEach { action ->
                        when (action.tagName) {
                            "zhuanche" -> action.clazzPath = "/zhuanche/home"
                            "daijia" -> action.clazzPath = "/daijia/home"
                        }
                    }
                }

                return it
            } else {
                //接口返回失败
                throw NetException(company)
            }
        } ?: throw NetException(company)

    }

}
