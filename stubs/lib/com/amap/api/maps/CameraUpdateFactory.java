/* Stand-in for the map SDK's CameraUpdateFactory. */
package com.amap.api.maps;

import com.amap.api.maps.model.*;

public final class CameraUpdateFactory {
  /** Web-Mercator world pixels at zoom 0 (256 wide), and back. */
  static double x(double lng) { return (lng + 180) / 360 * 256; }

  static double y(double lat) {
    double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
    return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256;
  }

  static double lng(double x) { return x / 256 * 360 - 180; }
  static double lat(double y) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - y / 128)))); }

  public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
    return new CameraUpdate((c, w, h) -> new CameraPosition(target, zoom));
  }

  public static CameraUpdate newLatLng(LatLng target) {
    return new CameraUpdate((c, w, h) -> new CameraPosition(target, c.zoom));
  }

  /** The largest zoom (3..20) showing the bounds in the view less the padding, centred there. */
  public static CameraUpdate newLatLngBoundsRect(LatLngBounds b, int left, int right, int top, int bottom) {
    return new CameraUpdate((c, w, h) -> {
      double x1 = x(b.southwest.longitude), x2 = x(b.northeast.longitude);
      double y1 = y(b.northeast.latitude), y2 = y(b.southwest.latitude);
      double fit = Math.min(Math.max(1, w - left - right) / Math.max(x2 - x1, 1e-9),
          Math.max(1, h - top - bottom) / Math.max(y2 - y1, 1e-9));
      double zoom = Math.max(3, Math.min(20, Math.log(fit) / Math.log(2)));
      double scale = Math.pow(2, zoom);
      LatLng target = new LatLng(lat((y1 + y2 + (bottom - top) / scale) / 2),
          lng((x1 + x2 + (right - left) / scale) / 2));
      return new CameraPosition(target, (float) zoom);
    });
  }
}
