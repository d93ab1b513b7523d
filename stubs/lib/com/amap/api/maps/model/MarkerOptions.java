/* Stand-in for the map SDK's MarkerOptions: a marker to add, chainable. */
package com.amap.api.maps.model;

public final class MarkerOptions {
  LatLng position;
  BitmapDescriptor icon;
  float anchorU = 0.5f, anchorV = 1f;
  String title;
  boolean visible = true;

  public MarkerOptions position(LatLng p) { position = p; return this; }
  public MarkerOptions icon(BitmapDescriptor i) { icon = i; return this; }
  public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
  /**
   * Stored, yet unread: this Marker lacks the SDK's getTitle.
   */
  public MarkerOptions title(String t) { title = t; return this; }
  public MarkerOptions visible(boolean v) { visible = v; return this; }
}
