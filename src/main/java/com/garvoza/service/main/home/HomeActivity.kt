/*
 * Runs the home screen: an AMap view, the device's GPS position, and a TabLayout of the company's
 * businesses, where each tab opens a fragment built through ARouter. onCreateProxy first wires the
 * map camera, the tabs and the travel button, then starts the company query and the location
 * request. The query fills companyLat/companyLng and the tabs. Selecting a tab hides every
 * Business fragment and shows or creates the chosen one. Fragments reach shared state through
 * IHome: currentLatLng comes from the location callbacks, and geoMapLoc comes from the reverse
 * geocode that geoLatLng starts.
 */
package com.garvoza.service.main.home

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.garvoza.sdk.devkit.XAPP
import com.garvoza.sdk.devkit.app.AppActivity
import com.garvoza.sdk.devkit.app.FragmentBackHandler
import com.garvoza.sdk.devkit.lbs.LL
import com.garvoza.sdk.devkit.lbs.XLocation
import com.garvoza.sdk.devkit.network.NetDataUtil
import com.garvoza.sdk.devkit.rx.RxManager
import com.garvoza.sdk.devkit.rx.RxSchedulers
import com.garvoza.sdk.devkit.widget.toast.Toastly
import com.garvoza.sdk.repository.Api
import com.garvoza.sdk.repository.DataLoader
import com.garvoza.sdk.repository.pojo.Company
import com.garvoza.service.main.R
import com.garvoza.service.main.service.InfoService
import com.garvoza.service.main.util.EMUtil

/**
 * The home page: the map, the user's location, and the company's businesses as tabs whose
 * fragments are found by route.
 */
@Route(path = "/main/home")
class HomeActivity : AppActivity(), IHome, LocationListener {

    /**
     * Written only by the geocode listener below; fragments read it as read-only LiveData through
     * getGeoMapLoc.
     */
    private val geoMapLoc = MutableLiveData<XLocation>()
    /**
     * Written by onLocationChanged on each fix; exposed read-only through getCurrentLatLng.
     */
    private val currentLatLng = MutableLiveData<LL>()
    private val rxManager = RxManager()
    private lateinit var mapView: MapView
    private lateinit var tabs: TabLayout
    /**
     * Created by the first updateLocMarker call and only moved afterwards, so this class puts at
     * most one location marker on the map.
     */
    private var locMarker: Marker? = null
    /**
     * Read by the listener when a result arrives, so the coordinates it publishes are those of the
     * latest geoLatLng call.
     */
    private var geoPoint: LatLonPoint? = null
    /**
     * Set in the same callback that adds the tabs and before them, so every business fragment gets
     * the company's coordinates, or 0.0 when the info or a coordinate is null.
     */
    private var companyLat = 0.0
    private var companyLng = 0.0
    /**
     * Built on the first geoLatLng call; the one listener serves every later query.
     */
    private val geocodeSearch by lazy {
        GeocodeSearch(this).apply {
            setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
                    // With no point recorded, no query was made through geoLatLng, so the result
                    // is dropped.
                    val point = geoPoint ?: return
                    // The result code is not checked; formatAddress is null when there is no
                    // result or address, and the point is still published.
                    geoMapLoc.value = XLocation(point.latitude, point.longitude, result?.regeocodeAddress?.formatAddress)
                }

                override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {}
            })
        }
    }

    override fun getLayoutResId() = R.layout.main_activity_home

    override fun onCreateProxy(savedInstanceState: Bundle?) {
        mapView = findViewById(R.id.mapView)
        // MapView needs its onCreate with the saved state before the map is used, so it comes
        // before getMap below.
        mapView.onCreate(savedInstanceState)
        // Camera moves go only to a visible fragment that implements
        // OnHomeMapStatusChangeListener, the last such one in the fragment list; when none is
        // visible they are dropped.
        getMap().setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition) {
                shown(OnHomeMapStatusChangeListener::class.java)?.onChange(position)
            }

            override fun onCameraChangeFinish(position: CameraPosition) {
                shown(OnHomeMapStatusChangeListener::class.java)?.onChangeFinish(position)
            }
        })
        findViewById<View>(R.id.toTravel).setOnClickListener {
            // A logged-out user is sent to login instead of the travel page.
            if (EMUtil.isLogin()) toTravel() else EMUtil.toLogin(this)
        }
        tabs = findViewById(R.id.businessTab)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The tag is the Company.Item set in queryCompany, so the cast holds for every tab
            // added there.
            override fun onTabSelected(tab: TabLayout.Tab) = showBusiness(tab.tag as Company.Item)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The tab listener is attached before this query because TabLayout selects the first tab
        // added to it, which then shows the first business.
        queryCompany()
        // Only for a logged-in user; LoginActivity starts the same task after a login.
        if (EMUtil.isLogin()) InfoService.startTask(this)
        requestLocation()
    }

    private fun queryCompany() {
        // QueryCompanyMapper turns the response into the company; a failure shows a toast and
        // leaves the tab bar empty.
        rxManager.add(Api.instance().service.queryCompany(XAPP.instance().appKey)
            .map(QueryCompanyMapper)
            .compose(RxSchedulers.ts())
            .subscribe({ company ->
                companyLat = company.info?.lat ?: 0.0
                companyLng = company.info?.lng ?: 0.0
                // Businesses are ordered by seq, and those without clazzPath, which serves as both
                // route and fragment tag, are left out. For example, seq 2, 1, 3 with the third
                // lacking a path gives two tabs, seq 1 then 2.
                company.businessList?.sortedWith(BusinessComparator)?.filter { it.clazzPath != null }?.forEach {
                    tabs.addTab(tabs.newTab().setText(it.name).setTag(it))
                }
            }, { Toastly.e(NetDataUtil.message(it)) }))
    }

    /** Shows the fragment of a business alone, built by its route the first time. */
    private fun showBusiness(item: Company.Item) {
        val fm = supportFragmentManager
        // Pops the whole back stack first, so a travel page added by toTravel is removed before
        // switching business.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val trans = fm.beginTransaction()
        // Hides every Business fragment, visible or not, so only the chosen one ends up shown.
        fm.fragments.filter { it is Business }.forEach { trans.hide(it) }
        // clazzPath is the fragment tag, so each business fragment is built once and later only
        // shown again.
        val shown = fm.findFragmentByTag(item.clazzPath)
        if (shown != null) {
            trans.show(shown)
        } else {
            // companyId is read between begin and apply, the same pattern ChoiceCouponViewModel
            // uses for userId.
            val loader = DataLoader.instance().begin()
            val fragment = ARouter.getInstance().build(item.clazzPath)
                .withDouble("company_latitude", companyLat)
                .withDouble("company_longitude", companyLng)
                .withLong("business_company_id", loader.companyId)
                .withString("business_tag_name", item.tagName)
                .navigation() as Fragment
            loader.apply()
            trans.add(containerId(), fragment, item.clazzPath)
        }
        // commitAllowingStateLoss lets a switch made after state was saved go through without an
        // exception, though the change may then be lost on restore.
        trans.commitAllowingStateLoss()
    }

    private fun toTravel() {
        // Unlike showBusiness, this adds the travel page to the back stack, so Back or the next
        // showBusiness pops it. Only visible Business fragments are hidden, and popping the
        // transaction shows them again.
        val fragment = ARouter.getInstance().build("/main/travel").navigation() as Fragment
        val trans = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it is Business && it.isVisible }.forEach { trans.hide(it) }
        trans.add(containerId(), fragment, fragment.javaClass.name).addToBackStack(null).commitAllowingStateLoss()
    }

    /** The visible fragment of a type, if any. */
    private fun <T> shown(type: Class<T>): T? =
        supportFragmentManager.fragments.lastOrNull { type.isInstance(it) && it.isVisible }?.let { type.cast(it) }

    override fun onBackPressed() {
        // A visible fragment implementing FragmentBackHandler gets Back first; if it returns true,
        // the activity does nothing more.
        if (shown(FragmentBackHandler::class.java)?.onKeyBack() == true) return
        super.onBackPressed()
    }

    override fun getMap(): AMap = mapView.map

    override fun getGeoMapLoc(): LiveData<XLocation> = geoMapLoc

    override fun getCurrentLatLng(): LiveData<LL> = currentLatLng

    @SuppressLint("MissingPermission")
    override fun requestLocation() {
        // Without the permission, this asks for it and returns; onRequestPermissionsResult calls
        // back in here once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            return
        }
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The last known GPS fix, if any, is published at once, before the fresh fix arrives.
        manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { onLocationChanged(it) }
        // Asks for one update only, delivered on the main looper; each later fix needs another
        // requestLocation call.
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, mainLooper)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since a single permission is asked for; a denial
        // leaves the location unset.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) requestLocation()
    }

    override fun onLocationChanged(location: Location) {
        currentLatLng.value = LL(location.latitude, location.longitude)
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    override fun containerId() = R.id.homeContainer

    override fun getTopBar(): View = findViewById(R.id.topBar)

    override fun updateLocMarker(lat: Double, lng: Double) {
        // Moves an existing marker; the null check below then adds one only on the first call.
        locMarker?.position = LatLng(lat, lng)
        if (locMarker == null) {
            locMarker = getMap().addMarker(MarkerOptions().position(LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.main_my_loc)))
        }
    }

    override fun geoLatLng(lat: Double, lng: Double) {
        geoPoint = LatLonPoint(lat, lng)
        // 200 is the search radius and "autonavi" the coordinate type of the point; the answer
        // arrives in the listener of geocodeSearch.
        geocodeSearch.getFromLocationAsyn(RegeocodeQuery(geoPoint, 200f, "autonavi"))
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Disposes the pending company query so its callback cannot touch the tabs, and drops a
        // single location update that may still be pending.
        rxManager.clear()
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        mapView.onDestroy()
        super.onDestroy()
    }
}
