/*
 * Runs a driver-booking home screen on a map owned by the host activity, which it reaches through
 * home(). On creation it gets HomeViewModel, wires the views, subscribes to the view model's and
 * host's LiveData, and centres the map on company coordinates from the arguments or on the current
 * location. Camera moves drive reverse geocoding and nearby-driver queries. Start, end, coupon and
 * contact pickers report back through onActivityResult, and choosing an end slides up the order
 * panel (upAnimation). downAndReset slides the panel back and clears the form. mAnimatorSet keeps
 * the two animations from overlapping, and lockChange skips one camera-finish callback after a
 * programmatic move.
 */
package com.garvoza.service.daijia.home

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.garvoza.sdk.address.SiteActivity
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.app.AppFragment
import com.garvoza.sdk.devkit.app.FragmentBackHandler
import com.garvoza.sdk.devkit.lbs.LL
import com.garvoza.sdk.devkit.lbs.XLocation
import com.garvoza.sdk.devkit.lbs.overlay.DrivingRouteOverlay
import com.garvoza.sdk.devkit.lbs.overlay.EmployeeOverlay
import com.garvoza.sdk.devkit.util.ContactsHelper
import com.garvoza.sdk.devkit.util.UIDisplayHelper
import com.garvoza.sdk.devkit.widget.toast.Toastly
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.sdk.repository.pojo.DJBusiness
import com.garvoza.sdk.repository.pojo.Employee
import com.garvoza.service.daijia.R
import com.garvoza.service.main.home.Business
import com.garvoza.service.main.home.IHome
import com.garvoza.service.main.home.OnHomeMapStatusChangeListener
import com.garvoza.service.main.order.ChoiceCouponActivity
import com.garvoza.service.main.util.EMUtil
import com.garvoza.service.main.web.RichTxtActivity
import com.garvoza.service.main.widget.TipPayDialog
import com.garvoza.service.zhuanche.home.Cost
import com.garvoza.service.zhuanche.home.DrivingRoute

import kotlinx.android.synthetic.main.dj_fragment_home.*

import java.util.Locale

import kotlin.math.max

@Route(path = "/daijia/home")
class HomeFragment : AppFragment(), Business, FragmentBackHandler, OnHomeMapStatusChangeListener {
    /**
     * Holds the last started panel animation; while it runs, upAnimation, downAndReset (after
     * removing the route) and onKeyBack do nothing else.
     */
    private var mAnimatorSet: AnimatorSet? = null
    /**
     * Set just before the camera is moved to a picked start site, so that move does not clear or
     * re-geocode the chosen address; onChangeFinish resets it once.
     */
    private var lockChange = false
    /**
     * Request codes that onActivityResult uses to tell the pickers apart; REQUEST_CONTACTS is
     * internal, so other classes in the module can start a picker with it.
     */
    private val REQUEST_START = 1
    private val REQUEST_END = 2
    internal val REQUEST_CONTACTS = 3
    private val REQUEST_COUPON = 4
    override fun getLayoutResId(): Int {
        return R.layout.dj_fragment_home
    }

    lateinit var viewModel: HomeViewModel

    /**
     * Casts the host activity on each call; every map, marker and location call in this fragment
     * goes through it.
     */
    private fun home(): IHome = mActivity as IHome

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        setViews()
        observe()
        // A value of 0.0 means "not supplied", so if either coordinate is exactly zero the map
        // falls back to the current location through setLoc.
        var companyLatitude = 0.0
        var companyLongitude = 0.0
        if (arguments != null) {
            companyLatitude = arguments!!.getDouble("company_latitude", 0.0)
            companyLongitude = arguments!!.getDouble("company_longitude", 0.0)
            val typeName = arguments!!.getString("business_tag_name", "")
            val id = arguments!!.getLong("business_company_id", 0)
            viewModel.queryBusiness(typeName,id)
        }
        if (companyLatitude != 0.0 && companyLongitude != 0.0) {
            //把地图中心点移动到公司坐标点

            home().map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(companyLatitude, companyLongitude), 15f
                )
            )
        } else {
            setLoc()
        }
    }



    /**
     * The fragment is hidden when toFg pushes another page, so driver markers are hidden with it;
     * on return the location and nearby drivers are refreshed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        employeeMarker.setVisible(!hidden)
        if (!hidden) {
            setLoc()
        }
    }

    /**
     * Uses the host's cached geo-location if present; otherwise asks the host to locate, and the
     * result arrives later through the getGeoMapLoc observer.
     */
    private fun setLoc() {
        val mapLocation = home().geoMapLoc.value
        if (mapLocation != null) {
            updateMapLocation(mapLocation)
            viewModel.queryEmployee(mapLocation.latitude, mapLocation.longitude)
        } else {
            home().requestLocation()
        }
    }

    /**
     * Lazy, so the overlay is built on first use, after home().map is reachable.
     */
    private val employeeMarker by lazy {
        EmployeeOverlay(
            mActivity!!,
            home().map,
            R.mipmap.main_employee,
            24,
            43
        )
    }

    /**
     * Runs the delayed slide-up after an end site is picked; its pending callbacks are cleared in
     * onDetach.
     */
    private val mHandler = Handler()
    private fun setViews() {
        createDj.setOnClickListener {
            if (!EMUtil.isLogin()) {
                EMUtil.toLogin(mActivity)
                return@setOnClickListener
            }
            // The business type is set by showBusinessItem (first item by default) or by a tab
            // tap; without one no order can be built.
            val item = viewModel.getBusinessType()
            if (item == null) {
                Toastly.e("未配置业务类型，无法继续")
                return@setOnClickListener
            }
            val driver = etContacts.text.toString()
            // From here, driverNum inside this lambda is the Int count that setNum stored in the
            // view's tag, not the view; a missing tag gives 1.
            var driverNum = driverNum.tag as? Int
            if (driverNum == null) {
                driverNum = 1
            }

           viewModel.createOrder(driver, driverNum)
        }
        back.setOnClickListener {
            downAndReset()
        }
        djLoc.setOnClickListener {
            home().requestLocation()
        }
        tvCoupon.setOnClickListener {
            choiceCoupon()
        }
        // Hides the price and coupon row before expanding the panel without picking an end.
        moreOperation.setOnClickListener {
            setCouponAndMoney(View.GONE)
            upAnimation()
        }
        // Both pairs of start and end fields share one listener each, since the collapsed (prev)
        // and expanded (next) groups show the same addresses.
        startPrev.setOnClickListener(onStartCallback)
        startNext.setOnClickListener(onStartCallback)
        endPrev.setOnClickListener(onEndCallback)
        endNext.setOnClickListener(onEndCallback)
        setNum(1)

        driverNum.setOnClickListener(DriverNumClickListener(this))
        formTime.setOnClickListener(FormTimeClickListener(this))

        djMore.setOnClickListener(DjMoreClickListener(this))
        payMoney.setOnClickListener {
            val intent=Intent(activity,RichTxtActivity::class.java)
            intent.putExtra(RichTxtActivity.TITLE, "计价规则")
            intent.putExtra(RichTxtActivity.TXT_ALIAS,"DaijiaCutomerPricingRules")
            startActivity(intent)
        }
        toContacts.setOnClickListener(ToContactsClickListener(this))
    }


    private fun choiceCoupon() {
        val intent = Intent(mActivity, ChoiceCouponActivity::class.java)
        // Sends the current coupon id, or 0 when none, so the picker can mark the current choice.
        intent.putExtra("couponId", viewModel.getCoupon()?.couponId ?: 0L)
        intent.putExtra("type", "daijia")
        startActivityForResult(intent, REQUEST_COUPON)
    }

    private fun observe() {
        // Observers are bound to this fragment's lifecycle, so they stop on destroy.
        viewModel.getEmployees().observe(this, Observer { employees -> showNearEmployee(employees) })
        viewModel.getUser().observe(this, Observer { user -> viewModel.setUser(user) })
        viewModel.getBusinessList().observe(
            this, Observer { businessItems ->
                if (businessItems != null) {
                    showBusinessItem(businessItems)
                }
            }
        )
        viewModel.getRouteRes().observe(this, Observer { route -> showDrivingRoute(route) })
        viewModel.getCostRes().observe(
            this, Observer { cost ->
                if (cost != null) {
                  showCost(cost)
                }
            }
        )
        viewModel.getCreateOrderResult().observe(
            this, Observer { orderIds ->
                if (orderIds != null) {
                   createOrderResult(orderIds)
                }
            }
        )
        viewModel.getNotPayNum().observe(this, Observer { notPayNum ->
            notPayNum?.let {
                showNoPayOrder(notPayNum)
            }
        })
        // Only status 1 puts the submit button in state 1; null and every other value give state
        // 2.
        viewModel.getLoadingStatus().observe(
            this, Observer { loadingStatus ->
                if (loadingStatus == null || loadingStatus != 1) {
                    createDj.setStatus(2)
                } else {
                    createDj.setStatus(1)
                }
            }
        )

        // The host publishes location and reverse-geocoded address; both are ignored while this
        // fragment is hidden (see updateLatLng and updateMapLocation).
        home().getCurrentLatLng().observe(this, Observer { ll -> if (ll != null) updateLatLng(ll) })
        home().getGeoMapLoc().observe(
            this, Observer { mapLocation -> if (mapLocation != null) updateMapLocation(mapLocation) }
        )
    }

    /**
     * Collapses and resets the panel before opening the order page with the new order ids.
     */
    private fun createOrderResult(orderIds: LongArray) {
        downAndReset()
        val bundle = Bundle()

        bundle.putLongArray("orderIds", orderIds)
        toFg("/daijia/order", bundle)
    }

    /**
     * Collapses the panel and shows the unpaid-order dialog; its action opens the travel page.
     * showNow commits the dialog at once.
     */
    private fun showNoPayOrder(notPayNum: Int) {
        downAndReset()

        val tip = TipPayDialog.newInstance(notPayNum) {
            toFg("/main/travel")
        }
        tip.showNow(fragmentManager, "")
    }

    /**
     * Resolves the target through ARouter and returns silently when there is no fragment manager,
     * when the path does not yield an AppFragment, or when a fragment tagged with the same class
     * name is already added. Otherwise it hides this fragment, adds the target to the host
     * container, and puts the change on the back stack so back returns here.
     * commitAllowingStateLoss does not throw after state is saved.
     */
    private fun toFg(path: String, argument: Bundle? = null) {
        val fgManager = fragmentManager ?: return
        val fragment = ARouter.getInstance().build(path).navigation() as? AppFragment ?: return
        if (fgManager.findFragmentByTag(fragment.javaClass.name) != null) return
        argument?.let {
            fragment.arguments = it
        }
        val transaction = fgManager.beginTransaction()
        transaction.hide(this)
            .add(home().containerId(), fragment, fragment.javaClass.name)
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    @SuppressLint("SetTextI18n")
    private fun showNearEmployee(employees: List<Employee>?) {
        stateView.setStatus(10001)

        // Old markers are removed first, so an empty or null list leaves no drivers on the map.
        employeeMarker.removeFromMap()

        if (employees != null && !employees.isEmpty()) {

            employeeNumber.text = employees.size.toString() + "\n位司机"
            employeeMarker.setPoints(employees.map { LatLng(it.lat, it.lng) })

            employeeMarker.addToMap()
        } else {

            employeeNumber.setText("暂无服务人员")
        }
    }


    private fun showCost(costMoney: Cost) {
        val total = costMoney.budget?.total ?: 0f
        val moneyTotal: Float
        val coupon = costMoney.coupon
        // Coupon type 1 is a percentage; any other type subtracts a fixed amount. For example,
        // total 50 with discount 80 gives 40 and a deduction of 10. Total 50 with deductible 8
        // gives 42.
        if (coupon != null) {
            if (coupon.type != 1) {
                moneyTotal = total - coupon.deductible
            } else {
                moneyTotal = coupon.discount * total / 100
            }
        } else {
            moneyTotal = total
        }
        // For example, total 5 with a fixed deductible 8 gives moneyTotal -3, a shown deduction of
        // 8.0, and a pay amount clamped to 0.
        val couponMoney = max(total - moneyTotal, 0f)
        if (couponMoney > 0) {
            tvCoupon.text =String.format(Locale.CHINESE,"优惠券抵扣%.1f元",couponMoney)
        } else {

            tvCoupon.setText("选择优惠券")
        }
        val payAmount = max(moneyTotal, 0f)


        val moneyStr = String.format(Locale.CHINESE,"约%.1f元",payAmount)
        val span = SpannableString(moneyStr)
        //金额部分（去掉首尾字符）加黑放大
        span.setSpan(ForegroundColorSpan(Color.BLACK), 1, moneyStr.length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The true flag makes 20 a dp size; both spans cover the number only, e.g. "42.0" in
        // "约42.0元".
        span.setSpan(AbsoluteSizeSpan(20, true), 1, moneyStr.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        payMoney.text=span
    }


    /**
     * While the user drags with no route shown, the start texts are cleared until the new address
     * arrives through updateMapLocation.
     */
    override fun onChange(cameraPosition: CameraPosition) {
        if (!routeOverlay.isAddToMap && !lockChange) {

            startPrev.setText(null)

            startNext.setText(null)
        }
    }

    /**
     * A locked callback is swallowed once and the flag flips back to false. Otherwise, when no
     * route is drawn, the camera target is reverse-geocoded and drivers near it are queried.
     */
    override fun onChangeFinish(cameraPosition: CameraPosition) {
        if (lockChange) {
            lockChange = !lockChange
            return
        }
        if (!routeOverlay.isAddToMap) {

            val lat = cameraPosition.target.latitude
            val lng = cameraPosition.target.longitude
            home().geoLatLng(lat, lng)
            viewModel.queryEmployee(lat, lng)
        }
        //水滴跳动一下
        EMUtil.jumpAnimation(pointerLine)
    }

    /**
     * Ignored while hidden; otherwise the address becomes the booking start and fills both start
     * fields.
     */
    private fun updateMapLocation(location: XLocation) {
        if (!isVisible || !userVisibleHint) {
            return
        }
        viewModel.bookSite = location
        startPrev.text = location.adrName
        startNext.text = location.adrName
    }

    /**
     * Recentres at zoom 15 unless a route is drawn, in which case the route is refitted instead of
     * losing its framing.
     */
    private fun updateLatLng(ll: LL) {
        if (!isVisible || !userVisibleHint) return
        if (!routeOverlay.isAddToMap) {
            home().map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(LatLng(ll.latitude, ll.longitude),
                    15f)
            )
        } else {
            routeOverlay.zoomToSpan()
        }
        home().updateLocMarker(ll.latitude, ll.longitude)
    }

    /**
     * Drivers and any old route are cleared first; a null route leaves the map empty.
     */
    private fun showDrivingRoute(route: DrivingRoute?) {
        //移除司机标志
        employeeMarker.removeFromMap()
        //移除路线
        routeOverlay.removeFromMap()
        if (route != null) {
                // The padding keeps the route clear of the overlaid UI. Bottom is the button area,
                // expanded group and tabs plus 40dp, top is 40dp, and each side is 20% of the
                // screen width (216px on a 1080px screen).
                val btnHeight = btnWarp.height + groupNext.height + tabGroup.height + UIDisplayHelper.dp2px(
                    XAPP.instance().ctx(),40
                )
                val topHeight = UIDisplayHelper.dp2px(XAPP.instance().ctx(),40)
                val leftAndRight = (UIDisplayHelper.getScreenWidth(XAPP.instance().ctx())*0.2f).toInt()
            routeOverlay.setPath(route.path)
            routeOverlay.setStart(route.start, R.mipmap.main_lbs_start)
            routeOverlay.setEnd(route.end, R.mipmap.main_lbs_end)
            routeOverlay.setPadding(leftAndRight, topHeight, leftAndRight, btnHeight)
            routeOverlay.addToMap()
            routeOverlay.zoomToSpan()
        }

    }

    /**
     * payMoney always follows the argument; when showing, the coupon entry and its divider stay
     * hidden if the view model reports no coupon.
     */
    private fun setCouponAndMoney(visible: Int) {
        payMoney.setVisibility(visible)
        if (visible == View.VISIBLE && !viewModel.haveCoupon) {
            tvCoupon.setVisibility(View.GONE)
            centerLine.setVisibility(View.GONE)
            return
        }
        tvCoupon.setVisibility(visible)
        centerLine.setVisibility(visible)
    }

    /**
     * Its isAddToMap state is what the camera and location callbacks use to tell whether a route
     * is on screen.
     */
    private val routeOverlay: DrivingRouteOverlay by lazy {
        val routeOverlay = DrivingRouteOverlay(home().map)
        routeOverlay.setAnchor(0.5f, 1.0f)
        routeOverlay.setLineWidth(35f)
        routeOverlay.setTexture(R.mipmap.main_lbs_texture)
        routeOverlay
    }

    /**
     * Login is required; the picker starts at the current booking site, or 0.0, 0.0 when there is
     * none.
     */
    private val onStartCallback = View.OnClickListener {
        if (!EMUtil.isLogin()) {
            EMUtil.toLogin(mActivity)
            return@OnClickListener
        }
        val intent = Intent(mActivity, SiteActivity::class.java)
        intent.putExtra("is_end", false)
        intent.putExtra("lat", viewModel.bookSite?.latitude ?: 0.0)
        intent.putExtra("lng", viewModel.bookSite?.longitude ?: 0.0)
        startActivityForResult(intent, REQUEST_START)
    }

    private val onEndCallback = View.OnClickListener {
        if (!EMUtil.isLogin()) {
            EMUtil.toLogin(mActivity)
            return@OnClickListener
        }
        val intent = Intent(mActivity, SiteActivity::class.java)
        intent.putExtra("is_end", true)
        startActivityForResult(intent, REQUEST_END)
    }

    /**
     * Tabs are rebuilt from the list, each carrying its item in the tag. Old listeners are cleared
     * so repeated updates do not stack them. A tab tap by a logged-out user opens login and leaves
     * the business type unchanged.
     */
    private fun showBusinessItem(businessList: List<DJBusiness.Item>) {

        djTab.removeAllTabs()
        for (item in businessList) {
            val tab = djTab.newTab().setText(item.textName)
            tab.tag = item
            djTab.addTab(tab)
        }
        djTab.clearOnTabSelectedListeners()
        djTab.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (!EMUtil.isLogin()) {
                        EMUtil.toLogin(mActivity)
                        return
                    }

                    viewModel.setBusinessType(tab?.tag as? DJBusiness.Item)
                    viewModel.getPrice()
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            }
        )
        // The first item becomes the default type without requesting a price; prices are fetched
        // only on tab selection.
        viewModel.setBusinessType(businessList[0])
    }

    /**
     * Counts of zero or less become 1. The count is kept in the tag for the submit button. The
     * span colours just the number: "已选择2位司机" has length 7, so the range 3..4 covers "2".
     */
    internal fun setNum(num: Int) {

        var num = num
        if (num <= 0) num = 1
        driverNum.tag = num

        val str = String.format(Locale.CHINESE,"已选择%d位司机", num)
        val spanNum = SpannableString(str)
        spanNum.setSpan(
            ForegroundColorSpan(Color.parseColor("#007ccb")), 3, str.length - 3,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        driverNum.text=spanNum
    }


    private fun upAnimation() {
        if (mAnimatorSet != null && mAnimatorSet!!.isRunning) {
            return
        }
        val upTranslationY = { view: View, from: Float, to: Float ->
            ObjectAnimator.ofFloat(view, "translationY", from, to)
        }
        // next is how much taller the expanded group is, e.g. 300 - 120 = 180. The expanded group
        // starts 180 lower and rises to 0, the tabs and locate button rise 180, and the top bar
        // slides up by its own height.
        val next = groupNext.height - groupPrev.height.toFloat()
        groupNext.visibility = View.VISIBLE
        groupPrev.visibility = View.INVISIBLE
        val nextUp = upTranslationY(groupNext, next, 0f)
        val tabUp = upTranslationY(tabGroup, 0f, -next)
        val locUp = upTranslationY(djLoc, 0f, -next)
        val topBarUp = upTranslationY(home().topBar, 0f, -home().topBar.height.toFloat())

        mAnimatorSet = AnimatorSet()
        mAnimatorSet!!.playTogether(nextUp, tabUp, locUp, topBarUp)
        mAnimatorSet!!.start()
        back.visibility = View.VISIBLE
    }


    /**
     * The route is removed even when an animation is running, and the rest is then skipped. If the
     * panel is already collapsed, it returns without resetting the form.
     */
    private fun downAndReset() {
        routeOverlay.removeFromMap()
        if (mAnimatorSet != null && mAnimatorSet!!.isRunning) {
            return
        }

        back.visibility = View.INVISIBLE
        if (groupNext.visibility == View.INVISIBLE && groupPrev.visibility == View.VISIBLE) {
            return
        }

        val downTranslationY = { view: View, from: Float, to: Float ->
            ObjectAnimator.ofFloat(view, "translationY", from, to)
        }

        val next =
            groupNext.height - groupPrev.height.toFloat()

        val tabDown = downTranslationY(tabGroup, -next, 0f)
        val locDown = downTranslationY(djLoc, -next, 0f)
        val topBarDown = downTranslationY(home().topBar, -home().topBar.height.toFloat(), 0f)

        val nextDown = downTranslationY(groupNext, 0f, next)
        // The groups swap visibility only at the end, so the expanded group stays visible while it
        // slides down; the centre pointer reappears then too.
        nextDown.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    groupNext.visibility = View.INVISIBLE
                    groupPrev.visibility = View.VISIBLE
                    setCouponAndMoney(View.GONE)
                    pointerContainer.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }


            }
        )

        mAnimatorSet = AnimatorSet()
        mAnimatorSet!!.playTogether(tabDown, locDown, topBarDown, nextDown)
        mAnimatorSet!!.start()
        // The view model data and form fields are reset at once, while the animation is still
        // running.
        viewModel.resetData()

        setNum(1)
        endPrev.setText(null)

        etContacts.setText(null)
        endNext.setText(null)
        formTime.setText(null)
        //刷新默认起点
        home().requestLocation()
    }

    /**
     * Back is consumed while an animation runs, and collapses the panel when expanded; only a
     * collapsed, idle panel gets default handling.
     */
    override fun onKeyBack(): Boolean {
        if (mAnimatorSet != null && mAnimatorSet!!.isRunning) {
            return true
        }
        if (groupNext.visibility == View.VISIBLE) {
            downAndReset()
            return true
        }
        return super.onKeyBack()
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or data-less results are ignored for every request.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_START) {
            viewModel.bookSite = data.getParcelableExtra("site_data")
            val bookSite = viewModel.bookSite
            if (bookSite != null) {
               startPrev.text=bookSite.adrName
                startNext.text=bookSite.adrName
                // Set before animateCamera so the resulting onChangeFinish keeps the picked
                // address instead of geocoding the centre.
                lockChange = true
                home().map.animateCamera(
                    CameraUpdateFactory.newLatLng(
                        LatLng(bookSite.latitude, bookSite.longitude)
                    )
                )
            }
        } else if (requestCode == REQUEST_END) {
            // With an end chosen, the centre pointer is hidden because the map no longer picks the
            // start.
            pointerContainer.visibility = View.INVISIBLE
            viewModel.desSite = data.getParcelableExtra("site_data")
            val desSite = viewModel.desSite
            if (desSite != null) {
               endPrev.text=desSite.adrName
                endNext.text=desSite.adrName
            }

            setCouponAndMoney(View.VISIBLE)
            //延迟执行上滑动画
            mHandler.postDelayed(
                {
                    upAnimation()
                }, 600
            )
        } else if (requestCode == REQUEST_COUPON) {
            // A null coupon is passed through as well.
            viewModel.setCoupon(data.getParcelableExtra<Coupons.Coupon?>("coupon"))
        } else if (requestCode == REQUEST_CONTACTS) {
            // Only the phone number of the picked contact is used.
            val contact = ContactsHelper.onHandContacts(mActivity!!, data)
            if (contact != null) {
                 etContacts.setText(contact.phoneNo)
            }
        }
    }


    override fun onDetach() {
        // Removes the pending slide-up so it cannot touch views after detach.
        mHandler.removeCallbacksAndMessages(null)
        super.onDetach()
    }
}
