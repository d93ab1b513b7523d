/*
 * Holds the designated-driver booking state for the home page and publishes results through
 * LiveData. Setting a destination starts an AMap driving-route search. Its callback stores the
 * distance and duration, publishes the route and calls getPrice, which sends the route, time and
 * business type and publishes a Cost built from the returned fee and the chosen coupon.
 * createOrder sends the booking with that fee and publishes either the new order ids or, on code
 * 2000, the count of unpaid orders. Requests are added to getMRxManager(); a main-thread Handler
 * schedules retries of the business query.
 */
package com.garvoza.service.daijia.home;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.garvoza.sdk.devkit.XAPP;
import com.garvoza.sdk.devkit.app.BaseViewModel;
import com.garvoza.sdk.devkit.lbs.XLocation;
import com.garvoza.sdk.devkit.network.NetDataUtil;
import com.garvoza.sdk.devkit.network.NetException;
import com.garvoza.sdk.devkit.rx.RxSchedulers;
import com.garvoza.sdk.devkit.widget.toast.Toastly;
import com.garvoza.sdk.repository.Api;
import com.garvoza.sdk.repository.AppDatabase;
import com.garvoza.sdk.repository.DataLoader;
import com.garvoza.sdk.repository.dao.User;
import com.garvoza.sdk.repository.pojo.Budget;
import com.garvoza.sdk.repository.pojo.Coupons;
import com.garvoza.sdk.repository.pojo.CreateOrderRes;
import com.garvoza.sdk.repository.pojo.DJBusiness;
import com.garvoza.sdk.repository.pojo.Employee;
import com.garvoza.sdk.repository.pojo.Employees;
import com.garvoza.service.zhuanche.home.Cost;
import com.garvoza.service.zhuanche.home.DrivingRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * The designated-driver booking: business types, drivers nearby, route, price and order creation.
 */
public class HomeViewModel extends BaseViewModel implements RouteSearch.OnRouteSearchListener {

    /**
     * Created once with this model as listener, so every driving result arrives in
     * onDriveRouteSearched.
     */
    private final RouteSearch routeSearch;
    /**
     * Used only for the delayed business-query retries; onCleared drops its pending posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final MutableLiveData<List<Employee>> employees = new MutableLiveData<>();
    private final MutableLiveData<List<DJBusiness.Item>> businessList = new MutableLiveData<>();
    private final MutableLiveData<DrivingRoute> routeRes = new MutableLiveData<>();
    private final MutableLiveData<Cost> costRes = new MutableLiveData<>();
    /**
     * Ids of the orders made by the last successful createOrder; empty when the server lists none.
     */
    private final MutableLiveData<long[]> createOrderResult = new MutableLiveData<>();
    /**
     * Set only when order creation fails with code 2000.
     */
    private final MutableLiveData<Integer> notPayNum = new MutableLiveData<>();
    /** 1 loading, 2 idle. */
    private final MutableLiveData<Integer> loadingStatus = new MutableLiveData<>();

    /**
     * Kept so resetData can rerun the coupon check for the same passenger.
     */
    private User user;
    private DJBusiness.Item businessType;
    private Coupons.Coupon coupon;
    /**
     * True when the last successful check found a coupon whose serviceType is daijia; false until
     * a check answers.
     */
    private boolean haveCoupon;
    private XLocation bookSite;
    private XLocation desSite;
    /** Booking time in milliseconds, 0 = now. */
    private long bookTime;
    /** The measured route: kilometres and minutes, both 0 while none is measured. */
    private float distance;
    private int time;
    /**
     * Last fee from getPrice, reused by setCoupon and sent as the order total; null before pricing
     * and after resetData.
     */
    private Budget.Fee mFee;

    public HomeViewModel(@NonNull Application application) {
        super(application);
        routeSearch = new RouteSearch(application);
        routeSearch.setRouteSearchListener(this);
    }

    public LiveData<List<Employee>> getEmployees() { return employees; }

    /**
     * Each call asks the DAO for a new LiveData of the first stored user.
     */
    public LiveData<User> getUser() { return AppDatabase.getInstance().userDao().getUser(); }

    public void setUser(User user) {
        this.user = user;
        // Starts checkCoupon, which updates haveCoupon later; a null user is stored without a
        // check.
        if (user != null) checkCoupon(user.getUserId());
    }

    public LiveData<List<DJBusiness.Item>> getBusinessList() { return businessList; }

    public LiveData<DrivingRoute> getRouteRes() { return routeRes; }

    public LiveData<Cost> getCostRes() { return costRes; }

    public LiveData<long[]> getCreateOrderResult() { return createOrderResult; }

    public LiveData<Integer> getNotPayNum() { return notPayNum; }

    public LiveData<Integer> getLoadingStatus() { return loadingStatus; }

    public DJBusiness.Item getBusinessType() { return businessType; }

    public void setBusinessType(DJBusiness.Item businessType) { this.businessType = businessType; }

    public Coupons.Coupon getCoupon() { return coupon; }

    /** Re-publishes the cost with the current fee, so the display follows the coupon. */
    public void setCoupon(Coupons.Coupon coupon) {
        this.coupon = coupon;
        // Also works before pricing: with mFee null the published Cost has a coupon but no budget.
        costRes.setValue(DjCosts.newCost(mFee, coupon));
    }

    /** Kotlin reads it as `haveCoupon`. */
    public boolean getHaveCoupon() { return haveCoupon; }

    public XLocation getBookSite() { return bookSite; }

    public void setBookSite(XLocation bookSite) { this.bookSite = bookSite; }

    public XLocation getDesSite() { return desSite; }

    /** A destination plans the route from the booking site. */
    public void setDesSite(XLocation desSite) {
        this.desSite = desSite;
        // With either site missing, desSite is still stored but no search starts, so clearing the
        // destination does not reach the route callback.
        if (bookSite == null || desSite == null) return;
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(bookSite.getLatitude(), bookSite.getLongitude()),
                new LatLonPoint(desSite.getLatitude(), desSite.getLongitude()));
        // The mode 2 and the empty string go to AMap's DriveRouteQuery as given; the answer
        // arrives asynchronously in onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, ""));
    }

    public long getBookTime() { return bookTime; }

    /**
     * Does not re-price by itself; FormTimeClickListener calls getPrice after setting it.
     */
    public void setBookTime(long bookTime) { this.bookTime = bookTime; }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int code) {
        // A late result after the destination was cleared is dropped.
        if (result == null || code != AMapException.CODE_AMAP_SUCCESS || desSite == null || bookSite == null) return;
        // Only the first path is used; a result without one leaves the previous route and price as
        // they were.
        List<DrivePath> paths = result.getPaths();
        if (paths == null || paths.isEmpty() || paths.get(0) == null) return;
        DrivePath path = paths.get(0);
        // AMap reports metres and seconds: 12500 m and 1830 s become 12.5 km and 30 min, because
        // the integer division drops the remaining 30 s.
        distance = path.getDistance() / 1000f;
        time = (int) (path.getDuration() / 60);
        routeRes.setValue(DjCosts.newRoute(bookSite, desSite, path));
        // Re-prices for the newly measured route.
        getPrice();
    }

    /**
     * Only driving routes are requested, so the other callbacks do nothing.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int code) { }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int code) { }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int code) { }

    private Api.ApiService api() { return Api.Companion.instance().getService(); }

    private String appKey() { return XAPP.instance().getAppKey(); }

    public void queryBusiness(final String typeName, final long companyId) {
        // On error the same query is retried after 5 seconds, and again after each failure, until
        // a call succeeds or onCleared removes the pending retry; a successful empty answer is not
        // retried.
        getMRxManager().add(api().queryDJBusiness(typeName, companyId, appKey())
                .compose(RxSchedulers.INSTANCE.<DJBusiness>ts())
                .subscribe(res -> {
                    // The page reads the first item, so an empty list is not published.
                    if (res.getItems() != null && !res.getItems().isEmpty()) businessList.setValue(res.getItems());
                }, e -> {
                    e.printStackTrace();
                    mHandler.postDelayed(() -> queryBusiness(typeName, companyId), 5000);
                }));
    }

    /** Free drivers (status 10) around a point. */
    public void queryEmployee(double lat, double lng) {
        // The radius 20000f and the daijia type are passed as given.
        getMRxManager().add(api().getNearEmployee(lat, lng, 20000f, "daijia", null, appKey())
                .compose(RxSchedulers.INSTANCE.<Employees>ts())
                .subscribe(res -> {
                    // Publishes a new list holding only the status-10 drivers, empty when none are
                    // free or the list is missing; an error only prints and keeps the last value.
                    List<Employee> free = new ArrayList<>();
                    if (res.getEmployees() != null) {
                        for (Employee employee : res.getEmployees()) if (employee.getStatus() == 10) free.add(employee);
                    }
                    employees.setValue(free);
                }, Throwable::printStackTrace));
    }

    private void checkCoupon(long passengerId) {
        getMRxManager().add(api().queryValidCoupons(passengerId, appKey(), 1, 10, "app", 1)
                .compose(RxSchedulers.INSTANCE.<Coupons>ts())
                .subscribe(res -> {
                    boolean have = false;
                    if (res.getCouponList() != null) {
                        // The OR keeps the flag true once any daijia coupon is seen; a null list
                        // leaves it false.
                        for (Coupons.Coupon c : res.getCouponList()) have |= "daijia".equals(c.getServiceType());
                    }
                    // Written only on success; an error keeps the previous value.
                    haveCoupon = have;
                }, Throwable::printStackTrace));
    }

    /** Prices the measured route for the business type; nothing without both. */
    public void getPrice() {
        // A route counts as measured when distance or time is non-zero; both are zero before the
        // first route and after resetData.
        if ((distance == 0f && time == 0) || businessType == null) return;
        // An unset bookTime means now; the server gets whole seconds, so 1234567 ms is sent as
        // 1234.
        long orderTime = bookTime > 0 ? bookTime : System.currentTimeMillis();
        // Only getters are used, so apply() commits nothing new and just closes the editor that
        // begin() opened.
        DataLoader dl = DataLoader.instance().begin();
        long userId = dl.getUserId();
        long companyId = dl.getCompanyId();
        dl.apply();
        getMRxManager().add(api().getDJPrice(userId, companyId, distance, time, orderTime / 1000, businessType.getId(), appKey())
                .compose(RxSchedulers.INSTANCE.<Budget>ts())
                .subscribe(res -> {
                    // Keeps the fee for setCoupon and createOrder, then publishes it together with
                    // the current coupon.
                    mFee = res.getFee();
                    costRes.setValue(DjCosts.newCost(mFee, coupon));
                }, Throwable::printStackTrace));
    }

    /** An empty contact phone leaves the passenger's own; the destination is optional. */
    public void createOrder(String contactPhone, int driverNum) {
        // Without a booking site or business type nothing is sent and loadingStatus stays as it
        // was.
        if (bookSite == null || businessType == null) return;
        DataLoader dl = DataLoader.instance().begin();
        long userId = dl.getUserId();
        long companyId = dl.getCompanyId();
        String name = dl.getUserName();
        String phone = dl.getUserPhone();
        dl.apply();
        long orderTime = (bookTime > 0 ? bookTime : System.currentTimeMillis()) / 1000;
        // A site without an address name is sent with a fixed placeholder name.
        String address = bookSite.getAdrName() != null ? bookSite.getAdrName() : "未知地名";
        // Set to loading before the request and back to 2 on success or error.
        loadingStatus.setValue(1);
        // Optional values go as null: an empty contact phone, every destination field when there
        // is no destination, and the coupon id when there is no coupon; the total is 0 while
        // unpriced.
        getMRxManager().add(api().createDJOrder(userId, name, phone, TextUtils.isEmpty(contactPhone) ? null : contactPhone,
                orderTime, address, bookSite.getLatitude(), bookSite.getLongitude(),
                desSite != null ? desSite.getAdrName() : null,
                desSite != null ? desSite.getLatitude() : null,
                desSite != null ? desSite.getLongitude() : null,
                companyId, businessType.getId(), coupon != null ? coupon.getCouponId() : null,
                driverNum, mFee != null ? mFee.getTotal() : 0f, appKey())
                .compose(RxSchedulers.INSTANCE.<CreateOrderRes>ts())
                .subscribe(res -> {
                    loadingStatus.setValue(2);
                    List<Long> ids = res.getIds();
                    // Copies the boxed ids into a long[], so [101, 102] becomes {101, 102}; a null
                    // list gives an empty array.
                    long[] result = new long[ids == null ? 0 : ids.size()];
                    for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
                    createOrderResult.setValue(result);
                }, e -> {
                    e.printStackTrace();
                    loadingStatus.setValue(2);
                    // Code 2000: unpaid orders block a new one.
                    if (NetDataUtil.INSTANCE.errorCode(e) == 2000 && ((NetException) e).get_data() instanceof CreateOrderRes) {
                        // Publishes the unpaid count carried with the error instead of showing a
                        // toast.
                        notPayNum.setValue(((CreateOrderRes) ((NetException) e).get_data()).getPayOrderTotal());
                    } else {
                        Toastly.INSTANCE.e(NetDataUtil.INSTANCE.message(e));
                    }
                }));
    }

    public void resetData() {
        // Clears the destination, route, fee, coupon and time, so getPrice stays idle until a new
        // route is measured; the booking site and business type are kept.
        desSite = null;
        distance = 0f;
        time = 0;
        routeRes.setValue(null);
        mFee = null;
        // Publishes a Cost with neither fee nor coupon.
        setCoupon(null);
        bookTime = 0;
        // Refreshes haveCoupon for the stored user.
        if (user != null) checkCoupon(user.getUserId());
    }

    @Override
    protected void onCleared() {
        // Drops pending business-query retries so none runs after the model is cleared.
        mHandler.removeCallbacksAndMessages(null);
        super.onCleared();
    }
}
