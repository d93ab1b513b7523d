/* Stand-in for the map SDK's Polyline: a line on an AMap. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import java.util.ArrayList;
import java.util.List;

public final class Polyline {
  private final AMap map;
  private final PolylineOptions options;

  public Polyline(AMap map, PolylineOptions options) {
    this.map = map;
    this.options = options;
  }

  public List<LatLng> getPoints() { return new ArrayList<>(options.points); }
  public float getWidth() { return options.width; }
  public int getColor() { return options.color; }
  public BitmapDescriptor getCustomTexture() { return options.texture; }
  public void remove() { map.removeOverlay(this); }
}
