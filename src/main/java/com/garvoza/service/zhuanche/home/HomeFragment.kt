/*
 * Drives a map home screen where the user picks a start and a destination, sees nearby employees
 * on the map, chooses a business type and car model, and submits an order. HomeViewModel supplies
 * data through the LiveData observers set up in observe(). The host activity, reached through
 * home() as IHome, supplies the map, the location LiveData and the fragment container. A
 * destination returned from SiteActivity loads the car models and, after a delay, slides the order
 * panel up and requests a route, while downAndReset reverses that and clears the view model.
 */
package com.garvoza.service.zhuanche.home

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
import android.support.v4.view.ViewPager
import android.text.SpannableString
import android.text.Spanned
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
import com.garvoza.sdk.devkit.util.UIDisplayHelper
import com.garvoza.sdk.devkit.widget.toast.Toastly
import com.garvoza.sdk.repository.pojo.Coupons
import com.garvoza.sdk.repository.pojo.Employee
import com.garvoza.sdk.repository.pojo.ZCBusiness.Item
import com.garvoza.sdk.repository.pojo.ZCModel
import com.garvoza.service.main.home.Business
import com.garvoza.service.main.home.IHome
import com.garvoza.service.main.home.OnHomeMapStatusChangeListener
import com.garvoza.service.main.order.ChoiceCouponActivity
import com.garvoza.service.main.util.EMUtil
import com.garvoza.service.main.web.RichTxtActivity
import com.garvoza.service.main.widget.TipPayDialog
import com.garvoza.service.zhuanche.R
import com.garvoza.service.zhuanche.contacts.OthersFragment
import com.garvoza.service.zhuanche.transformer.ScaleInTransformer
import com.garvoza.service.zhuanche.view.TimePicker
import com.garvoza.service.zhuanche.view.ZCBusinessDialog

import kotlinx.android.synthetic.main.zc_fragment_home.*

import java.util.Locale

@Route(path = "/zhuanche/home")
class HomeFragment : AppFragment(), Business, FragmentBackHandler, OnHomeMapStatusChangeListener {

    override fun getLayoutResId(): Int = R.layout.zc_fragment_home

    /**
     * Request codes that onActivityResult uses to tell apart results from the start-site picker,
     * end-site picker, contacts fragment and coupon chooser.
     */
    private val REQUEST_START = 1
    private val REQUEST_END = 2
    private val REQUEST_CONTACTS = 3
    private val REQUEST_COUPON = 4

    /**
     * Casts the host activity on every call, so hosting this fragment in an activity that does not
     * implement IHome throws ClassCastException at the first use.
     */
    private fun home() = mActivity as IHome

    private lateinit var viewModel: HomeViewModel

    /**
     * Built lazily on first access, so the host map must already exist by then. Whether it is on
     * the map (isAddToMap) decides if camera moves re-query the start location.
     */
    private val routeOverlay by lazy {
        DrivingRouteOverlay(home().getMap()).apply {
            setAnchor(0.5f, 1f)
            setLineWidth(35f)
            setTexture(R.mipmap.main_lbs_texture)
        }
    }
    /**
     * Shares the host map with the route overlay and is cleared whenever a route is drawn or
     * employees are refreshed.
     */
    private val employeeMarker by lazy { EmployeeOverlay(mActivity!!, home().getMap(), R.mipmap.zc_employee, 24, 43) }

    /**
     * Holds the latest slide animation so that the back key, upAnimation and downAndReset can
     * refuse to start while one is still running.
     */
    private var mAnimatorSet: AnimatorSet? = null

    /**
     * Carries the delayed panel-up step posted from onActivityResult, and onDetach clears it.
     */
    private val mHandler = Handler()

    /**
     * Views and observers are wired before the location logic, because updateMapLocation and
     * queryBusiness results feed views that must already be set up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        setViews()
        observe()
        var lat = 0.0
        var lng = 0.0
        arguments?.apply {
            lat = getDouble("company_latitude", 0.0)
            lng = getDouble("company_longitude", 0.0)
            viewModel.queryBusiness(getLong("business_company_id", 0L))
        }

        // A zero in either coordinate counts as missing. For example, lat 0.0 and lng 116.4 falls
        // back to the last geocoded location, or to a new location request if none exists yet.
        if (lat == 0.0 || lng == 0.0) {
            val mapLoc = home().geoMapLoc.value
            if (mapLoc != null) {
                updateMapLocation(mapLoc)
            } else {
                home().requestLocation()
            }
        } else {
            home().getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
        }
    }

    /**
     * Refreshes the start site and nearby employees when the fragment is shown again, but only
     * while the order panel is down, so a pending order's addresses are not overwritten.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        employeeMarker.setVisible(!hidden)
        if (!hidden && createLayout.visibility != View.VISIBLE) {
            home().geoMapLoc.value?.apply {
                updateMapLocation(this)
                viewModel.queryEmployee(latitude, longitude)
            } ?: let {
                home().requestLocation()
            }
        }
    }

    /**
     * Attaches every click handler once, from onActivityCreated. Both site pickers require a
     * logged-in user first.
     */
    private fun setViews() {
        tvStart.setOnClickListener {
            if (!EMUtil.isLogin()) {
                EMUtil.toLogin(mActivity)
                return@setOnClickListener
            }
            startActivityForResult(Intent(mActivity, SiteActivity::class.java).apply {
                putExtra("is_end", false)
                val bookSite = viewModel.bookSite
                putExtra("lat", bookSite?.latitude ?: 0.0)
                putExtra("lng", bookSite?.longitude ?: 0.0)
            }, REQUEST_START)
        }

        // Checks run in order: a business type exists, it has models, a booked business has a
        // chosen time, and that time is far enough ahead. The first failure shows a toast and
        // stops.
        tvEnd.setOnClickListener {
            if (!EMUtil.isLogin()) {
                EMUtil.toLogin(mActivity)
                return@setOnClickListener
            }

            if (tabLayout.tabCount <= 0) {
                Toastly.e("\u672a\u914d\u7f6e\u4e1a\u52a1\u7c7b\u578b\uff0c\u65e0\u6cd5\u7ee7\u7eed")
                return@setOnClickListener
            }

            if (viewModel.businessType?.models == null) {
                Toastly.e("\u672a\u914d\u7f6e\u8f66\u8f86\uff0c\u65e0\u6cd5\u7ee7\u7eed")
                return@setOnClickListener
            }

            if (viewModel.businessType?.isBook() == 1 && viewModel.bookTime <= 0L) {
                Toastly.e("\u8bf7\u9009\u62e9\u7528\u8f66\u65f6\u95f4")
                return@setOnClickListener
            }

            // For example, with minBookTime 30 and a chosen time 25 whole minutes from now, 25 <
            // 30 rejects the selection. Dividing both values to minutes first ignores the seconds.
            if (viewModel.businessType?.isBook() == 1) {
                // booked time must be at least the minimum lead time (in minutes) ahead of now
                if ((viewModel.bookTime / 60_000L) - (System.currentTimeMillis() / 60_000L) < viewModel.businessType!!.minBookTime) {
                    Toastly.e("\u9009\u4e2d\u65f6\u95f4\u65e0\u6548,\u8bf7\u91cd\u65b0\u9009\u62e9\u65f6\u95f4")
                    return@setOnClickListener
                }
            }

            startActivityForResult(Intent(mActivity, SiteActivity::class.java).apply {
                putExtra("is_end", true)
            }, REQUEST_END)

        }

        imvLoc.setOnClickListener { home().requestLocation() }
        back.setOnClickListener { downAndReset() }
        toTime.setOnClickListener {
            val minuteBefore = viewModel.businessType?.minBookTime ?: 0
            // The picker receives the business type's minimum lead time, or 0 when no type is
            // selected. Its result sets both the view model's bookTime and the button label.
            TimePicker(mActivity!!, minuteBefore).setOnSelectListener { time, timeStr ->
                viewModel.bookTime = time
                toTime.text = timeStr
            }.show()
        }
        tvCoupon.setOnClickListener {
            startActivityForResult(Intent(mActivity, ChoiceCouponActivity::class.java).apply {
                putExtra("couponId", viewModel.coupon?.couponId ?: 0L)
                putExtra("type", "zhuanche")
            }, REQUEST_COUPON)
        }

        createOrder.setOnClickListener { viewModel.createOrder() }

        // The target fragment pairing lets the contacts screen report back under REQUEST_CONTACTS,
        // where onActivityResult reads phone, name and preUse.
        contacts.setOnClickListener {
            fragmentManager?.apply {
                val fragment = OthersFragment.newInstance()
                fragment.setTargetFragment(this@HomeFragment, REQUEST_CONTACTS)
                beginTransaction().apply {
                    hide(this@HomeFragment)
                    add(home().containerId(), fragment, fragment.javaClass.name)
                    addToBackStack(null)
                }.commitAllowingStateLoss()
            } ?: return@setOnClickListener
        }

        // Both arrows clamp to the pager bounds. next does nothing when the pager has no adapter
        // yet.
        prev.setOnClickListener {
            val currentItem = viewpager.currentItem
            if (currentItem > 0) {
                viewpager.setCurrentItem(currentItem - 1, true)
            }
        }

        next.setOnClickListener {
            val currentItem = viewpager.currentItem
            viewpager.adapter?.apply {
                if (currentItem < count - 1) {
                    viewpager.setCurrentItem(currentItem + 1, true)
                }
            } ?: return@setOnClickListener
        }

        payMoney.setOnClickListener {
            startActivity(Intent(activity, RichTxtActivity::class.java).apply {
                putExtra(RichTxtActivity.TITLE, "\u8ba1\u4ef7\u89c4\u5219")
                putExtra(RichTxtActivity.TXT_ALIAS, "ZhuancheCutomerPricingRules")
            })
        }

        // The dialog opens at the current tab, and a pick selects the tab at the same position,
        // which fires the tab listener set in showBusinessItem.
        zcMore.setOnClickListener {
            val selectedTabPosition = tabLayout.selectedTabPosition
            viewModel.businessList.value?.apply {
                ZCBusinessDialog(mActivity!!, this)
                        .setOnClickListener { position, _ ->
                            tabLayout.getTabAt(position)?.select()
                        }
                        .show(selectedTabPosition)
            } ?: return@setOnClickListener
        }
    }

    /**
     * Runs on each destination result, so the adapter is replaced each time. Selecting a page
     * stores its position in the view model and triggers rePrice.
     */
    private fun setCarModels(carModels: List<ZCModel>?) {
        viewpager.pageMargin = 0
        viewpager.offscreenPageLimit = 3
        viewpager.adapter = ModelsAdapter(this, carModels)
        viewpager.setPageTransformer(true, ScaleInTransformer())
        viewpager.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * All observers are bound to this fragment's lifecycle. The last two follow the host's
     * location LiveData rather than the view model.
     */
    private fun observe() {
        viewModel.employees.observe(this, Observer {
            showNearEmployee(it)
        })
        viewModel.getUser().observe(this, Observer { viewModel.user = it })
        viewModel.businessList.observe(this, Observer { it?.apply { showBusinessItem(it) } })
        viewModel.routeRes.observe(this, Observer { showDrivingRoute(it) })
        viewModel.costRes.observe(this, Observer { it?.apply { showCost(this) } })
        viewModel.createOrderResult.observe(this, Observer { it?.apply { createOrderResult(this) } })
        viewModel.notPayNum.observe(this, Observer { it?.apply { showNoPayOrder(this) } })
        // Only a status of exactly 1 maps to button status 1. Null or any other value maps to 2.
        viewModel.loadingStatus.observe(this, Observer {
            if (it == null || it != 1) {
                createOrder.setStatus(2)
            } else {
                createOrder.setStatus(1)
            }
        })

        home().currentLatLng.observe(this, Observer { it?.apply { updateLatLng(this) } })
        home().geoMapLoc.observe(this, Observer { it?.apply { updateMapLocation(this) } })
    }

    /**
     * Closes the order panel and resets state before opening the order screen with the new id
     * under the key orderId.
     */
    private fun createOrderResult(orderId: Long) {
        downAndReset()
        val bundle = Bundle()
        bundle.putLong("orderId", orderId)
        toFg("/zhuanche/order", bundle)
    }

    /**
     * Collapses the order panel first, then shows a dialog with the count, whose callback
     * navigates to the /main/travel screen.
     */
    private fun showNoPayOrder(num: Int) {
        downAndReset()
        TipPayDialog.newInstance(num) {
            toFg("/main/travel")
        }.showNow(fragmentManager, "")

    }

    /**
     * Resolves the path through ARouter and returns silently if the result is not an AppFragment.
     * The target is added over this hidden fragment on the back stack, so back returns here, and
     * commitAllowingStateLoss lets the commit run even after state was saved.
     */
    private fun toFg(path: String, argument: Bundle? = null) {
        fragmentManager?.apply {
            val fragment = ARouter.getInstance().build(path).navigation() as? AppFragment ?: return
            argument?.apply {
                fragment.arguments = this
            }
            beginTransaction().apply {
                hide(this@HomeFragment)
                add(home().containerId(), fragment, fragment.javaClass.name)
                addToBackStack(null)
            }.commitAllowingStateLoss()
        } ?: return

    }


    /**
     * Always removes the old markers first, so an empty or null list leaves the map free of
     * employees and shows the fixed no-employee text instead of a count.
     */
    @SuppressLint("SetTextI18n")
    private fun showNearEmployee(employees: List<Employee>?) {
        stateView.setStatus(10001)

        employeeMarker.removeFromMap()
        if (employees == null || employees.isEmpty()) {
            employeeNumber.text = "\u6682\u65e0\u670d\u52a1\u4eba\u5458"
        } else {
            employeeNumber.text = "${employees.size}\n\u4f4d\u53f8\u673a"
            employeeMarker.setPoints(employees.map { LatLng(it.lat, it.lng) })
            employeeMarker.addToMap()
        }
    }


    /**
     * Applies the coupon to the budget total. For type 1, total 50 with discount 80 gives 50 × 80
     * / 100 = 40, a reduction of 10.0. For other types, total 50 with deductible 15 gives 35. The
     * reduction is floored at 0 and the shown price is never negative.
     */
    private fun showCost(costMoney: Cost) {
        val budget = costMoney.budget

        val total = budget?.total ?: 0F
        var moneyTotal = total

        costMoney.coupon?.apply {
            moneyTotal = if (this.type == 1) {
                (discount * moneyTotal) / 100
            } else {
                moneyTotal - deductible
            }
        }

        val reduced = Math.max(total - moneyTotal, 0F)

        if (reduced > 0) {
            tvCoupon.text = String.format(Locale.CHINESE, "\u4f18\u60e0\u5238\u62b5\u6263%.1f\u5143", reduced)
        } else {
            tvCoupon.text = "\u9009\u62e9\u4f18\u60e0\u5238"
        }

        val format = String.format(Locale.CHINESE, "\u7ea6%.1f\u5143", Math.max(moneyTotal, 0F))
        val priceSpan = SpannableString(format)
        // Spans run from index 1 to length - 1, so only the formatted number between the single
        // leading and trailing characters is black and 20dp. The two flags differ only in how text
        // inserted at the span edges would be styled.
        priceSpan.setSpan(ForegroundColorSpan(Color.BLACK), 1, format.length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        priceSpan.setSpan(AbsoluteSizeSpan(20, true), 1, format.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        payMoney.text = priceSpan
    }

    /**
     * Ignored while the fragment is hidden or not the user-visible page, so a background instance
     * never replaces bookSite.
     */
    private fun updateMapLocation(location: XLocation) {
        if (isVisible && userVisibleHint) {
            viewModel.bookSite = location
            tvStart.text = location.adrName
        }
    }

    /**
     * With no route on the map, the camera centres on the new point at zoom 15. With a route, it
     * refits the route instead so the whole path stays in view. The location marker moves in both
     * cases.
     */
    private fun updateLatLng(ll: LL) {
        if (isVisible && userVisibleHint) {
            if (!routeOverlay.isAddToMap()) {
                home().getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(ll.latitude, ll.longitude), 15f))
            } else {
                routeOverlay.zoomToSpan()
            }
            home().updateLocMarker(ll.latitude, ll.longitude)
        }
    }

    /**
     * Clears both overlays first, so a null route leaves the map empty. Padding keeps the route
     * clear of the order panel: top 40dp, bottom the panel height plus 40dp, and 20% of screen
     * width per side (216px on a 1080px screen).
     */
    private fun showDrivingRoute(route: DrivingRoute?) {
        employeeMarker.removeFromMap()
        routeOverlay.removeFromMap()

        route?.apply {
            val topHeight = UIDisplayHelper.dp2px(XAPP.instance().ctx(), 40)
            val bottomHeight = createLayout.height + UIDisplayHelper.dp2px(XAPP.instance().ctx(), 40)
            val leftAndRight = (UIDisplayHelper.getScreenWidth(XAPP.instance().ctx()) * 0.2f).toInt()

            routeOverlay.setPath(path)
            routeOverlay.setStart(start, R.mipmap.main_lbs_start)
            routeOverlay.setEnd(end, R.mipmap.main_lbs_end)
            routeOverlay.setPadding(leftAndRight, topHeight, leftAndRight, bottomHeight)

            routeOverlay.addToMap()
            routeOverlay.zoomToSpan()
        }
    }

    /**
     * Set when a chosen start site moves the camera, so the next camera callbacks do not treat
     * that move as the user panning to a new start point.
     */
    private var lockChange = false

    /**
     * While the user drags the map with no route shown, the start text is cleared until
     * onChangeFinish geocodes the new centre.
     */
    override fun onChange(cameraPosition: CameraPosition) {
        if (!routeOverlay.isAddToMap() && !lockChange) tvStart.text = null
    }

    /**
     * The first finish after a locked move only releases the lock, skipping the geocode, the
     * employee query and the pointer animation for that move.
     */
    override fun onChangeFinish(cameraPosition: CameraPosition) {
        if (lockChange) {
            lockChange = false
            return
        }
        if (!routeOverlay.isAddToMap()) {
            home().geoLatLng(cameraPosition.target.latitude, cameraPosition.target.longitude)
            viewModel.queryEmployee(cameraPosition.target.latitude, cameraPosition.target.longitude)
        }

        EMUtil.jumpAnimation(pointerLine)
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            viewModel.selectedPosition = position
            viewModel.rePrice()
        }
    }

    /**
     * When showing, the coupon button stays hidden if the view model reports no coupon. The
     * divider always follows the coupon button's visibility.
     */
    private fun setCouponAndMoney(visible: Int) {
        payMoney.visibility = visible
        tvCoupon.visibility = if (visible == View.VISIBLE && !viewModel.haveCoupon) {
            View.GONE
        } else {
            visible
        }
        centerLine.visibility = tvCoupon.visibility
    }

    /**
     * Rebuilds the tabs from scratch and replaces any earlier tab listener, so repeated list
     * emissions do not stack listeners. Each tab carries its Item in tag for the listener to read
     * back.
     */
    private fun showBusinessItem(businessList: List<Item>) {

        val setPreTimeView: (item: Item) -> Unit = {
            if (it.isBook() == 1) {
                timeLine.visibility = View.VISIBLE
                toTime.visibility = View.VISIBLE
            } else {
                timeLine.visibility = View.GONE
                toTime.visibility = View.GONE
            }
        }

        tabLayout.removeAllTabs()
        for (item in businessList) {
            val newTab = tabLayout.newTab().setText(item.typeName)
            newTab.tag = item
            tabLayout.addTab(newTab)
        }

        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            // Changing tab always discards the chosen booking time. The employee refresh and
            // time-row visibility happen before the login check, so they apply even for a
            // logged-out user.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                viewModel.bookTime = 0L
                toTime.text = null

                val selected = tab?.tag as? Item ?: return
                viewModel.businessType = selected
                home().geoMapLoc.value?.apply {
                    viewModel.queryEmployee(latitude, longitude)
                }
                setPreTimeView(viewModel.businessType!!)
                if (!EMUtil.isLogin()) {
                    EMUtil.toLogin(mActivity)
                    return
                }
            }
        })

        // Set directly because the listener above is attached after the tabs are added, so the
        // first tab's selection is not guaranteed to have gone through it.
        if (businessList.isNotEmpty()) {
            viewModel.businessType = businessList[0]
        }

        viewModel.businessType?.apply {
            setPreTimeView(this)
        }
        home().geoMapLoc.value?.apply {
            viewModel.queryEmployee(this.latitude, this.longitude)
        }
    }

    /**
     * Slides the site chooser down, the order panel up from below and the host top bar up, each by
     * its own height over 200 ms. The back button then becomes visible, which downAndReset and
     * onKeyBack read as order mode.
     */
    private fun upAnimation() {

        if (mAnimatorSet?.isRunning == true) {
            return
        }

        setCouponAndMoney(View.VISIBLE)
        createLayout.visibility = View.VISIBLE
        pointerContainer.visibility = View.INVISIBLE

        val slide = { target: View, start: Float, end: Float ->
            ObjectAnimator.ofFloat(target, "translationY", start, end).setDuration(200)
        }

        val siteOut = slide(choiceSiteLayout, 0F, choiceSiteLayout.height.toFloat())
        val createIn = slide(createLayout, createLayout.height.toFloat(), 0F)
        val topBarUp = slide(home().getTopBar(), 0F, -home().getTopBar().height.toFloat())

        mAnimatorSet = AnimatorSet().apply {
            playTogether(siteOut, createIn, topBarUp)
            start()
        }

        back.visibility = View.VISIBLE

    }

    /**
     * The route is removed even when the rest is skipped. The early return covers a running
     * animation or a panel that is already down (back invisible), so repeated calls do not replay
     * the slide.
     */
    private fun downAndReset() {

        routeOverlay.removeFromMap()

        if (mAnimatorSet?.isRunning == true || back.visibility == View.INVISIBLE) return

        back.visibility = View.INVISIBLE

        val slide = { target: View, start: Float, end: Float ->
            ObjectAnimator.ofFloat(target, "translationY", start, end).setDuration(200)
        }

        //地址选择布局进入
        val siteIn = slide(choiceSiteLayout, choiceSiteLayout.height.toFloat(), 0F)
        //创建订单布局推出
        val createOut = slide(createLayout, 0F, createLayout.height.toFloat())
        //title
        val topBarDown = slide(home().getTopBar(), -home().getTopBar().height.toFloat(), 0F)

        // The pointer reappears and price and coupon hide only once the top bar is back, so they
        // do not flash during the slide.
        topBarDown.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                pointerContainer.visibility = View.VISIBLE
                setCouponAndMoney(View.GONE)
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {
            }

        })

        mAnimatorSet = AnimatorSet().apply {
            playTogether(siteIn, createOut, topBarDown)
            start()
        }

        // View model data, the end and contacts labels are cleared, and a fresh location request
        // repopulates the start site.
        viewModel.resetData()

        tvEnd.text = null
        contacts.text = null
        home().requestLocation()
    }


    /**
     * Consumes back while an animation runs or while the order panel is up (collapsing it).
     * Otherwise it defers to the interface's default, which must be named because several
     * supertypes are involved.
     */
    override fun onKeyBack(): Boolean {
        if (mAnimatorSet?.isRunning == true) {
            return true
        }
        if (back.visibility == View.VISIBLE) {
            downAndReset()
            return true
        }
        return super<FragmentBackHandler>.onKeyBack()
    }


    /**
     * Results without data or not RESULT_OK are ignored for every request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null || resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_START) {
            // lockChange is raised before animating the camera, so the resulting camera callbacks
            // keep the chosen site instead of geocoding the new centre.
            viewModel.bookSite = data.getParcelableExtra<XLocation>("site_data")
            viewModel.bookSite?.apply {
                lockChange = true
                tvStart.text = this.adrName
                home().getMap().animateCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))
            } ?: return
        } else if (requestCode == REQUEST_END) {
            // The pager is reset to the first model without animation. After 600 ms the panel
            // slides up and the route is calculated.
            viewModel.desSite = data.getParcelableExtra<XLocation>("site_data")
            setCarModels(viewModel.businessType?.models)
            tvEnd.text = viewModel.desSite?.adrName
            viewpager.setCurrentItem(0, false)
            mHandler.postDelayed({
                upAnimation()
                viewModel.calculateRoute()
            }, 600)
        } else if (requestCode == REQUEST_COUPON) {
            viewModel.coupon = data.getParcelableExtra<Coupons.Coupon>("coupon")
        } else if (requestCode == REQUEST_CONTACTS) {
            viewModel.usePhone = data.getStringExtra("phone")
            viewModel.useName = data.getStringExtra("name")
            viewModel.preUse = data.getBooleanExtra("preUse", false)
            contacts.text = viewModel.usePhone
        }
    }

    /**
     * Drops the pending panel-up step, so it cannot touch views or the view model after the
     * fragment leaves its activity.
     */
    override fun onDetach() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDetach()
    }

}
