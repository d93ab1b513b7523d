/* Stand-in for the map SDK's AMap: keeps one MapView's camera, markers, lines and info window. */
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.amap.api.maps.model.*;
import java.util.ArrayList;
import java.util.List;

public class AMap {
  public interface OnCameraChangeListener {
    void onCameraChange(CameraPosition position);

    void onCameraChangeFinish(CameraPosition position);
  }

  public interface InfoWindowAdapter {
    View getInfoWindow(Marker marker);

    View getInfoContents(Marker marker);
  }

  private final MapView view;
  private final Handler handler = new Handler(Looper.getMainLooper());
  final List<Marker> markers = new ArrayList<>();
  final List<Polyline> polylines = new ArrayList<>();
  /** The vendor's default: Beijing, zoom 10. */
  private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
  private int moves;
  private OnCameraChangeListener cameraListener;
  private InfoWindowAdapter infoAdapter;
  private Marker infoMarker;

  AMap(MapView view) { this.view = view; }

  public CameraPosition getCameraPosition() { return camera; }

  Point toScreen(LatLng p) {
    double scale = Math.pow(2, camera.zoom);
    double x = (CameraUpdateFactory.x(p.longitude) - CameraUpdateFactory.x(camera.target.longitude)) * scale;
    double y = (CameraUpdateFactory.y(p.latitude) - CameraUpdateFactory.y(camera.target.latitude)) * scale;
    return new Point((int) Math.round(x + view.mapWidth() / 2.0), (int) Math.round(y + view.mapHeight() / 2.0));
  }

  public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListener = l; }
  public void setInfoWindowAdapter(InfoWindowAdapter a) { infoAdapter = a; }

  /** onCameraChangeFinish comes after the caller's code. */
  public void moveCamera(CameraUpdate update) {
    CameraPosition position = update.change.apply(camera, view.mapWidth(), view.mapHeight());
    int move = ++moves;
    camera = position;
    refresh();
    if (cameraListener != null) cameraListener.onCameraChange(position);
    handler.post(() -> {
      // a newer move cuts this one short, as a new animation does
      if (move == moves && cameraListener != null) cameraListener.onCameraChangeFinish(position);
    });
  }

  /**
   * Applies the change at once, exactly as moveCamera does, whereas the SDK's animateCamera moves
   * the camera over a short animation.
   */
  public void animateCamera(CameraUpdate update) { moveCamera(update); }

  public Marker addMarker(MarkerOptions options) { return add(markers, new Marker(this, options)); }

  public Polyline addPolyline(PolylineOptions options) { return add(polylines, new Polyline(this, options)); }

  private <T> T add(List<T> list, T overlay) {
    list.add(overlay);
    refresh();
    return overlay;
  }

  /** For Marker (null hides). */
  public void showInfoWindow(Marker marker) {
    infoMarker = marker;
    View info = null;
    if (marker != null && infoAdapter != null) {
      info = infoAdapter.getInfoWindow(marker);
      if (info == null) info = infoAdapter.getInfoContents(marker);
    }
    view.setInfoView(info);
  }

  public Marker getInfoWindowMarker() { return infoMarker; }

  /** For Marker and Polyline. */
  public void removeOverlay(Object overlay) {
    markers.remove(overlay);
    polylines.remove(overlay);
    if (overlay == infoMarker) showInfoWindow(null);
    refresh();
  }

  /** For Marker. */
  public void refresh() {
    view.requestLayout();
    view.invalidate();
  }

  void destroy() {
    handler.removeCallbacksAndMessages(null);
    cameraListener = null;
    infoAdapter = null;
    showInfoWindow(null);
    markers.clear();
    polylines.clear();
  }
}
