/* Stand-in for the search SDK's RegeocodeQuery: the point to name. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
  private final LatLonPoint point;

  /** The nearest place is named whatever the radius and coordinate type. */
  public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) { this.point = point; }
  public LatLonPoint getPoint() { return point; }
}
