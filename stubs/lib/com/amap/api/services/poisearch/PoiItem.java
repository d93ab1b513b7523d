/* Stand-in for the search SDK's PoiItem: a place. */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;

/**
 * Unlike the SDK's PoiItem, no getPoiId here.
 */
public class PoiItem {
  private final LatLonPoint point;
  private final String title;
  private final String snippet;

  PoiItem(LatLonPoint point, String title, String snippet) {
    this.point = point;
    this.title = title;
    this.snippet = snippet;
  }

  public String getTitle() { return title; }
  public String getSnippet() { return snippet; }
  public LatLonPoint getLatLonPoint() { return point; }
}
