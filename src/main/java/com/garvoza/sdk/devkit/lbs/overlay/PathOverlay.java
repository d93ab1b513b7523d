/*
 * Draws a route on the map: optional start and end markers and a polyline through the path points.
 * The setters only store settings. Marker options are built inside setStart and setEnd with the
 * anchor current at that moment, so setAnchor must be called before them to take effect. addToMap
 * replaces whatever this overlay drew before, removeFromMap takes it off, and isAddToMap reports
 * which of the two ran last. zoomToSpan moves the camera to fit the path, start and end within the
 * padding.
 */
package com.garvoza.sdk.devkit.lbs.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.*;
import com.garvoza.sdk.devkit.lbs.LL;
import java.util.*;

/** A line between a start and an end marker; zoomToSpan() fits them inside the padding. */
public class PathOverlay {
  private final AMap map;
  private float anchorU = 0.5f, anchorV = 1f;
  private float lineWidth = 10f;
  private int textureRes;
  private LL start, end;
  private MarkerOptions startOptions, endOptions;
  /**
   * Starts out empty, so addToMap and zoomToSpan work before any path is set.
   */
  private List<LL> path = Collections.emptyList();
  private int padLeft, padTop, padRight, padBottom;
  private final List<Marker> markers = new ArrayList<>();
  private Polyline line;
  private boolean added;

  public PathOverlay(AMap map) { this.map = map; }

  /** Anchor of the start and end icons. */
  public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }
  public void setLineWidth(float width) { lineWidth = width; }
  public void setTexture(int resId) { textureRes = resId; }

  public void setPath(List<LL> points) {
    // A copy is kept, so later changes to the caller's list do not change what addToMap draws.
    path = points == null ? Collections.<LL>emptyList() : new ArrayList<>(points);
  }

  public void setStart(LL start, int iconRes) { setStart(start, iconRes, true); }

  public void setStart(LL start, int iconRes, boolean visible) {
    this.start = start;
    // A null start gives null options, so no start marker is drawn and the start is left out of
    // zoomToSpan.
    startOptions = options(start, iconRes, visible);
  }

  public void setEnd(LL end, int iconRes) { setEnd(end, iconRes, true); }

  public void setEnd(LL end, int iconRes, boolean visible) {
    this.end = end;
    endOptions = options(end, iconRes, visible);
  }

  public void setPadding(int left, int top, int right, int bottom) {
    padLeft = left;
    padTop = top;
    padRight = right;
    padBottom = bottom;
  }

  private MarkerOptions options(LL ll, int iconRes, boolean visible) {
    if (ll == null) return null;
    MarkerOptions options = new MarkerOptions().position(latLng(ll)).anchor(anchorU, anchorV).visible(visible);
    // With iconRes 0 no icon is set, and the marker keeps the map's default icon.
    return iconRes == 0 ? options : options.icon(BitmapDescriptorFactory.fromResource(iconRes));
  }

  /** Replaces what this overlay showed before. */
  public void addToMap() {
    removeFromMap();
    // Start is added before end; a null option is skipped, so markers holds zero, one or two
    // entries.
    for (MarkerOptions options : new MarkerOptions[]{startOptions, endOptions}) {
      if (options != null) markers.add(map.addMarker(options));
    }
    // A path of fewer than two points draws no line, and line stays null.
    if (path.size() >= 2) {
      PolylineOptions options = new PolylineOptions().addAll(toLatLng(path)).width(lineWidth);
      // With textureRes 0 the line is drawn plain at lineWidth.
      if (textureRes != 0) options.setCustomTexture(BitmapDescriptorFactory.fromResource(textureRes));
      line = map.addPolyline(options);
    }
    added = true;
  }

  public void removeFromMap() {
    for (Marker marker : markers) marker.remove();
    markers.clear();
    if (line != null) line.remove();
    line = null;
    added = false;
  }

  public boolean isAddToMap() { return added; }

  public void zoomToSpan() {
    List<LL> all = new ArrayList<>(path);
    if (start != null) all.add(start);
    if (end != null) all.add(end);
    // With no path, start or end there is nothing to fit, and the camera stays where it is.
    if (all.isEmpty()) return;
    LatLngBounds.Builder bounds = new LatLngBounds.Builder();
    for (LL p : all) bounds.include(latLng(p));
    // AMap takes the padding in the order left, right, top, bottom, not in setPadding's order
    // left, top, right, bottom.
    map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds.build(), padLeft, padRight, padTop, padBottom));
  }

  private static LatLng latLng(LL p) { return new LatLng(p.getLatitude(), p.getLongitude()); }

  private static List<LatLng> toLatLng(List<LL> points) {
    List<LatLng> list = new ArrayList<>(points.size());
    for (LL p : points) list.add(latLng(p));
    return list;
  }
}
