/*
 * Builds one Retrofit client for the backend and declares its endpoints. The base URL is the API
 * host read from app settings when the single instance is first created. Gson turns each JSON body
 * into the declared response type, and each call returns an RxJava 2 Observable that sends the
 * request when it is subscribed. Every endpoint sends the app key. GET endpoints pass their
 * arguments as query parameters, and form POST endpoints as url-encoded fields.
 */
package com.garvoza.sdk.repository

import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.network.BaseRes
import com.garvoza.sdk.repository.pojo.Budget
import com.garvoza.sdk.repository.pojo.Company
import com.garvoza.sdk.repository.pojo.ContactsRes
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.sdk.repository.pojo.CreateOrderRes
import com.garvoza.sdk.repository.pojo.DJBusiness
import com.garvoza.sdk.repository.pojo.Employees
import com.garvoza.sdk.repository.pojo.OrderRes
import com.garvoza.sdk.repository.pojo.Passenger
import com.garvoza.sdk.repository.pojo.Pathway
import com.garvoza.sdk.repository.pojo.RichText
import com.garvoza.sdk.repository.pojo.SysInfo
import com.garvoza.sdk.repository.pojo.TravelList
import com.garvoza.sdk.repository.pojo.ZCBusiness
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend: every response is a [BaseRes], code 1 is success.
 */
class Api private constructor() {

    /**
     * Retrofit requires a base URL ending in a slash, and the relative paths below are resolved
     * against it. XAPP.instance() must already be set, so Application.onCreate has to run before
     * the first use.
     */
    val service: ApiService = Retrofit.Builder()
        .baseUrl(XAPP.instance().host)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)

    companion object {
        // lazy is synchronized by default, so concurrent first calls still build only one client.
        private val api by lazy { Api() }
        fun instance() = api
    }

    interface ApiService {
        /**
         * Fetches the company for the app key; the reply parses as Company.
         */
        @GET("api/company")
        fun queryCompany(@Query("app_key") appKey: String): Observable<Company>

        /**
         * The reply is a bare BaseRes, so only code and message come back.
         */
        @FormUrlEncoded
        @POST("api/passenger/code")
        fun sendCode(@Field("phone") phone: String, @Field("app_key") appKey: String): Observable<BaseRes>

        /**
         * Sends phone, code and app key as form fields; the reply parses as Passenger.
         */
        @FormUrlEncoded
        @POST("api/passenger/login")
        fun login(@Field("phone") phone: String, @Field("code") code: String, @Field("app_key") appKey: String): Observable<Passenger>

        /**
         * Looks up one passenger by id, passed as a query parameter.
         */
        @GET("api/passenger/info")
        fun queryUserInfo(@Query("passenger_id") passengerId: Long, @Query("app_key") appKey: String): Observable<Passenger>

        @GET("api/sys")
        fun getSysInfo(@Query("app_key") appKey: String): Observable<SysInfo>

        /**
         * Retrofit leaves out a null field, so a null deviceId sends no device_id.
         */
        @FormUrlEncoded
        @POST("api/device")
        fun putDevice(
            @Field("brand") brand: String, @Field("version") version: String, @Field("passenger_id") passengerId: Long,
            @Field("device_id") deviceId: String?, @Field("app_key") appKey: String
        ): Observable<BaseRes>

        /**
         * Pages through the passenger's orders with page and limit.
         */
        @GET("api/orders")
        fun orders(
            @Query("passenger_id") passengerId: Long, @Query("app_key") appKey: String,
            @Query("page") page: Int, @Query("limit") limit: Int
        ): Observable<TravelList>

        /**
         * Fetches one order by its id.
         */
        @GET("api/order")
        fun findOrder(@Query("order_id") orderId: Long, @Query("app_key") appKey: String): Observable<OrderRes>

        /**
         * Fetches the pathway of an order, keyed by its order id.
         */
        @GET("api/order/pathway")
        fun queryPathway(@Query("order_id") orderId: Long, @Query("app_key") appKey: String): Observable<Pathway>

        /**
         * The request sends the annotation names page, limit and passenger_id, not the Kotlin
         * parameter names.
         */
        @GET("api/contacts")
        fun getContacts(
            @Query("page") pageNo: Int, @Query("limit") pageSize: Int,
            @Query("passenger_id") customerId: Long, @Query("app_key") appKey: String
        ): Observable<ContactsRes>

        /**
         * Deletes one contact by id in a form POST; the reply is a bare BaseRes.
         */
        @FormUrlEncoded
        @POST("api/contacts/delete")
        fun deleteContacts(@Field("id") id: Long, @Field("app_key") appKey: String): Observable<BaseRes>

        /**
         * Pages through coupons, filtered by the channel and status parameters.
         */
        @GET("api/coupons")
        fun queryValidCoupons(
            @Query("passenger_id") passengerId: Long, @Query("app_key") appKey: String, @Query("page") page: Int,
            @Query("limit") limit: Int, @Query("channel") channel: String, @Query("status") status: Int
        ): Observable<Coupons>

        /**
         * dist is sent as a float; a null typeId leaves type_id out of the query.
         */
        @GET("api/employees/near")
        fun getNearEmployee(
            @Query("lat") lat: Double, @Query("lng") lng: Double, @Query("dist") dist: Float,
            @Query("business") business: String, @Query("type_id") typeId: Long?, @Query("app_key") appKey: String
        ): Observable<Employees>

        /**
         * Fetches a rich text by its alias.
         */
        @GET("api/richtext")
        fun getRichText(@Query("alias") alias: String, @Query("app_key") appKey: String): Observable<RichText>

        /**
         * Fetches ZCBusiness data for a company id.
         */
        @GET("api/zhuanche/business")
        fun queryZCBusiness(@Query("app_key") appKey: String, @Query("company_id") companyId: Long): Observable<ZCBusiness>

        /**
         * Sends every argument as a query parameter; the reply parses as Budget.
         */
        @GET("api/zhuanche/price")
        fun getZCPrice(
            @Query("passenger_id") passengerId: Long, @Query("company_id") companyId: Long,
            @Query("distance") distance: Float, @Query("time") time: Int, @Query("order_time") orderTime: Long,
            @Query("channel") channel: String, @Query("type_id") typeId: Long, @Query("model_id") modelId: Long,
            @Query("app_key") appKey: String
        ): Observable<Budget>

        /**
         * Nullable arguments such as couponId, operator or the names are left out of the form when
         * null.
         */
        @FormUrlEncoded
        @POST("api/zhuanche/order")
        fun createZCOrder(
            @Field("passenger_id") passengerId: Long, @Field("passenger_name") passengerName: String?,
            @Field("passenger_phone") passengerPhone: String?, @Field("book_time") bookTime: Long,
            @Field("book_address") bookAddress: String, @Field("book_lat") bookLat: Double, @Field("book_lng") bookLng: Double,
            @Field("destination") destination: String, @Field("des_lat") desLat: Double, @Field("des_lng") desLng: Double,
            @Field("company_id") companyId: Long, @Field("company_name") companyName: String?,
            @Field("budget_fee") budgetFee: Float, @Field("app_key") appKey: String,
            @Field("type_id") typeId: Long, @Field("operator") operator: String?, @Field("operator_id") operatorId: Long,
            @Field("coupon_id") couponId: Long?, @Field("channel") channel: String, @Field("source") source: Int,
            @Field("model_id") modelId: Long, @Field("user_phone") userPhone: String?, @Field("user_name") userName: String?,
            @Field("order_type") orderType: Int
        ): Observable<CreateOrderRes>

        /**
         * Fetches DJBusiness data for a business string and a company id.
         */
        @GET("api/daijia/business")
        fun queryDJBusiness(
            @Query("business") business: String, @Query("company_id") companyId: Long, @Query("app_key") appKey: String
        ): Observable<DJBusiness>

        /**
         * Takes a category id instead of the type and model ids that getZCPrice uses; the reply is
         * also a Budget.
         */
        @GET("api/daijia/price")
        fun getDJPrice(
            @Query("passenger_id") passengerId: Long, @Query("company_id") companyId: Long,
            @Query("distance") distance: Float, @Query("time") time: Int, @Query("order_time") orderTime: Long,
            @Query("category_id") categoryId: Long, @Query("app_key") appKey: String
        ): Observable<Budget>

        /**
         * destination, des_lat, des_lng and coupon_id are nullable and are left out of the form
         * when null, so the order is sent without them.
         */
        @FormUrlEncoded
        @POST("api/daijia/order")
        fun createDJOrder(
            @Field("passenger_id") passengerId: Long, @Field("passenger_name") passengerName: String?,
            @Field("passenger_phone") passengerPhone: String?, @Field("contact_phone") contactPhone: String?,
            @Field("book_time") bookTime: Long, @Field("book_address") bookAddress: String,
            @Field("book_lat") bookLat: Double, @Field("book_lng") bookLng: Double,
            @Field("destination") destination: String?, @Field("des_lat") desLat: Double?, @Field("des_lng") desLng: Double?,
            @Field("company_id") companyId: Long, @Field("category_id") categoryId: Long, @Field("coupon_id") couponId: Long?,
            @Field("driver_num") driverNum: Int, @Field("budget_fee") budgetFee: Float, @Field("app_key") appKey: String
        ): Observable<CreateOrderRes>
    }
}
