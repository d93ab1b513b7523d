/* Stand-in for the map SDK's PolylineOptions: a line to add, chainable. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
  final List<LatLng> points = new ArrayList<>();
  float width = 10f;
  int color = 0xFF2E7BF6;
  BitmapDescriptor texture;

  public PolylineOptions addAll(Iterable<LatLng> ps) {
    for (LatLng p : ps) points.add(p);
    return this;
  }

  public PolylineOptions width(float w) { width = w; return this; }
  public PolylineOptions color(int c) { color = c; return this; }
  public PolylineOptions setCustomTexture(BitmapDescriptor t) { texture = t; return this; }
}
