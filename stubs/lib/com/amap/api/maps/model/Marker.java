/* Stand-in for the map SDK's Marker: a point on an AMap, with its info window state. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
  private final AMap map;
  private final MarkerOptions options;
  private LatLng position;
  private boolean visible;
  private Object object;

  public Marker(AMap map, MarkerOptions options) {
    this.map = map;
    this.options = options;
    position = options.position;
    visible = options.visible;
  }

  public LatLng getPosition() { return position; }
  public void setPosition(LatLng p) { position = p; map.refresh(); }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { visible = v; map.refresh(); }
  public BitmapDescriptor getIcon() { return options.icon; }
  public float getAnchorU() { return options.anchorU; }
  public float getAnchorV() { return options.anchorV; }
  public Object getObject() { return object; }
  public void setObject(Object o) { object = o; }
  public void showInfoWindow() { map.showInfoWindow(this); }
  public void hideInfoWindow() { if (isInfoWindowShown()) map.showInfoWindow(null); }
  public boolean isInfoWindowShown() { return map.getInfoWindowMarker() == this; }
  public void remove() { map.removeOverlay(this); }
}
