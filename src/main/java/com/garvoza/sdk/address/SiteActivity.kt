/*
 * Lets the user pick a place from map point-of-interest searches and hands it back to the caller
 * as the activity result. onCreateProxy reads the extras, wires the list and the search box, and
 * starts a search with an empty keyword; each later text change starts another. Each search runs
 * asynchronously, and its callback refills the shared adapter only if it is still the newest
 * search. When a centre was given, the results are sorted by distance from it. A tap on a row sets
 * an XLocation as the result and finishes the activity.
 */
package com.garvoza.sdk.address

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import cn.langwazi.rvhelper.adapter.EasyAdapter
import cn.langwazi.rvhelper.adapter.HelperHolder
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.poisearch.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.garvoza.sdk.devkit.app.AppActivity
import com.garvoza.sdk.devkit.lbs.XLocation
import com.kmsj.sjdj.client.R
import kotlinx.android.synthetic.main.sdk_activity_site.*

/** Picks a place: in `is_end`, `lat`, `lng` (0.0 = none); out `site_data`. */
class SiteActivity : AppActivity() {

  // Stays null unless both extras are nonzero, so a latitude or longitude of exactly 0.0 also
  // turns off sorting by distance.
  private var centre: LatLonPoint? = null
  /** Only the latest search fills the list. */
  private var searchSeq = 0

  private val adapter = object : EasyAdapter<PoiItem>(R.layout.sdk_item_site) {
    override fun convert(holder: HelperHolder, position: Int, data: PoiItem) {
      holder.findView<TextView>(R.id.siteName).text = data.title
      holder.findView<TextView>(R.id.siteSnippet).text = data.snippet
    }
  }

  override fun getLayoutResId() = R.layout.sdk_activity_site

  override fun onCreateProxy(savedInstanceState: Bundle?) {
    val lat = intent.getDoubleExtra("lat", 0.0)
    val lng = intent.getDoubleExtra("lng", 0.0)
    if (lat != 0.0 && lng != 0.0) centre = LatLonPoint(lat, lng)
    val isEnd = intent.getBooleanExtra("is_end", false)
    siteTitle.text = if (isEnd) "选择终点" else "选择起点"
    siteSearch.hint = if (isEnd) "您要去哪儿" else "您在哪儿上车"
    siteList.layoutManager = LinearLayoutManager(this)
    siteList.adapter = adapter
    adapter.setOnItemClickListener { _, poi ->
      val p = poi.latLonPoint
      // XLocation is Parcelable, so it can travel in the result Intent; the caller reads it back
      // under "site_data".
      setResult(Activity.RESULT_OK, Intent().putExtra("site_data", XLocation(p.latitude, p.longitude, poi.title)))
      finish()
    }
    siteSearch.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) = search(s?.toString() ?: "")
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
    search("") // every place
  }

  private fun search(keyword: String) {
    // Each search captures its own number. If the user types "a" then "ab", searches 1 and 2
    // start; when search 1 answers late, its 1 no longer equals searchSeq (2), so its result is
    // dropped.
    val seq = ++searchSeq
    // The query has an empty category and an empty city, so only the keyword narrows it.
    val poiSearch = PoiSearch(this, PoiSearch.Query(keyword, "", ""))
    poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
      override fun onPoiSearched(result: PoiResult?, code: Int) {
        if (seq != searchSeq || result == null || code != AMapException.CODE_AMAP_SUCCESS) return
        // sortedBy is stable and orders by ascending distance, nearest first; with no centre the
        // list keeps the order the search returned.
        adapter.resetData(centre?.let { c -> result.pois.sortedBy { metres(c, it.latLonPoint) } } ?: result.pois)
      }

      override fun onPoiItemSearched(item: PoiItem?, code: Int) {}
    })
    poiSearch.searchPOIAsyn()
  }

  // distanceBetween writes the distance in metres into element 0, so a one-element array is enough
  // and that element is returned.
  private fun metres(a: LatLonPoint, b: LatLonPoint) = FloatArray(1).also {
    Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, it)
  }[0]
}
