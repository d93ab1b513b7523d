/*
 * Shows a set of map markers that share one icon, scaled once in the constructor. setPoints only
 * stores positions. addToMap first removes the markers it added before, then adds one marker per
 * stored point, and removeFromMap takes them off. The visible flag is kept, so markers added later
 * start in the last state set.
 */
package com.garvoza.sdk.devkit.lbs.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.*;
import java.util.ArrayList;
import java.util.List;

/** Drivers nearby: one marker per point, all with the same icon. */
public class EmployeeOverlay {
  private final AMap map;
  private final BitmapDescriptor icon;
  private final List<LatLng> points = new ArrayList<>();
  private final List<Marker> markers = new ArrayList<>();
  private boolean visible = true;

  public EmployeeOverlay(Context context, AMap map, int iconRes, int widthDp, int heightDp) {
    this.map = map;
    icon = icon(context, iconRes, widthDp, heightDp);
  }

  /** The icon scaled to the size in dp, or as it is if it cannot be decoded. */
  static BitmapDescriptor icon(Context context, int iconRes, int widthDp, int heightDp) {
    Bitmap source = BitmapFactory.decodeResource(context.getResources(), iconRes);
    // decodeResource returns null when it cannot decode the resource, and then the map library
    // loads the resource itself without scaling.
    if (source == null) return BitmapDescriptorFactory.fromResource(iconRes);
    float density = context.getResources().getDisplayMetrics().density;
    // The size in pixels is dp times density, rounded: 24 dp at density 3 gives 72 px. Math.max
    // keeps each side at least 1 px, because createScaledBitmap rejects a zero size.
    return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(source,
        Math.max(1, Math.round(widthDp * density)), Math.max(1, Math.round(heightDp * density)), true));
  }

  public void setPoints(List<LatLng> points) {
    this.points.clear();
    // The elements are copied into this overlay's own list, so later changes to the caller's list
    // do not affect addToMap.
    if (points != null) this.points.addAll(points);
  }

  public void addToMap() {
    // Without this, a second call would leave the earlier markers on the map with no reference
    // left to remove them.
    removeFromMap();
    // An anchor of 0.5, 0.5 centres the icon on the point.
    for (LatLng p : points) markers.add(map.addMarker(new MarkerOptions().position(p).icon(icon).anchor(0.5f, 0.5f).visible(visible)));
  }

  public void removeFromMap() {
    for (Marker marker : markers) marker.remove();
    markers.clear();
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    // Only the markers already added change here; the field covers markers added later.
    for (Marker marker : markers) marker.setVisible(visible);
  }
}
