package com.garvoza.sdk.devkit.lbs.overlay;

import android.content.Context;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.*;

/** One moving marker (the driver), tagged with this class's name for the info window adapter. */
public class MoverOverlay {
  private final AMap map;
  private final BitmapDescriptor icon;
  private Marker marker;

  public MoverOverlay(Context context, AMap map, int iconRes, int widthDp, int heightDp) {
    this.map = map;
    icon = EmployeeOverlay.icon(context, iconRes, widthDp, heightDp);
  }

  /** Adds the marker on the first call, then moves it. */
  public void update(double lat, double lng) {
    LatLng position = new LatLng(lat, lng);
    if (marker == null) {
      marker = map.addMarker(new MarkerOptions().position(position).icon(icon).anchor(0.5f, 0.5f));
      marker.setObject(MoverOverlay.class.getName());
    } else {
      marker.setPosition(position);
    }
  }

  public void showInfoWindow() {
    if (marker != null) marker.showInfoWindow();
  }

  public void removeFromMap() {
    if (marker != null) marker.remove();
    marker = null;
  }
}
