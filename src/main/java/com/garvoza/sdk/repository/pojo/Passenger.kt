/*
 * Gson model of a passenger response built from three independent objects: passenger fills Info
 * with profile, company and grade data, token fills Token, and grade fills Grade with the
 * single_order and parallel_order values. Each nested property is null when its key is missing, so
 * readers must check all three separately.
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

class Passenger: BaseRes(){

    @SerializedName("passenger")
    var info: Info? = null

    class Info{
        /**
         * The JSON id becomes memberId.
         */
        @SerializedName("id")
        var memberId: Long = 0
        @SerializedName("gender")
        var gender: Int = 0
        @SerializedName("name")
        var name: String? = null
        @SerializedName("phone")
        var phone: String? = null
        @SerializedName("country")
        var country: String? = null
        @SerializedName("avatar")
        var avatar: String? = null
        @SerializedName("company_name")
        var companyName: String? = null
        @SerializedName("company_id")
        var companyId: Long = 0
        /**
         * The server key is_sign is read into canSign.
         */
        @SerializedName("is_sign")
        var canSign: Int = 0
        @SerializedName("urgent_name")
        var urgentName: String? = null
        @SerializedName("urgent_phone")
        var urgentPhone: String? = null
        @SerializedName("version")
        var version: Int = 0
        @SerializedName("grade_id")
        var gradeId: Int = 0

        @SerializedName("grade_name")
        var gradeName: String? = null
    }

    @SerializedName("token")
    var token: Token? = null

    class Token{
        /**
         * Gson matches keys case-sensitively, so only the capitalised Qiniu key fills qiniuToken.
         */
        @SerializedName("Qiniu")
        var qiniuToken: String? = null
    }

    @SerializedName("grade")
    var grade: Grade? = null
    class Grade{
        @SerializedName("single_order")
        var singleOrder: Int = 0
        @SerializedName("parallel_order")
        var parallelOrder: Int = 0

    }


}
