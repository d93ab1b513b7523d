/* Stand-in for the map SDK's MapView (its renderer needs native libraries): draws its AMap's lines and markers as plain shapes. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.*;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.amap.api.maps.model.*;

public class MapView extends FrameLayout {
  private final AMap map = new AMap(this);
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean resumed;
  private View infoView;

  public MapView(Context context) { this(context, null); }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
  }

  public AMap getMap() { return map; }

  public void onCreate(Bundle state) {
    double[] c = state == null ? null : state.getDoubleArray("map_camera");
    if (c != null) map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(c[0], c[1]), (float) c[2]));
  }

  public void onSaveInstanceState(Bundle out) {
    CameraPosition c = map.getCameraPosition();
    out.putDoubleArray("map_camera", new double[]{c.target.latitude, c.target.longitude, c.zoom});
  }

  public void onResume() {
    resumed = true;
    invalidate();
  }

  public void onPause() { resumed = false; }

  public void onDestroy() {
    resumed = false;
    map.destroy();
  }

  /** The screen's size until laid out. */
  int mapWidth() { return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels; }
  int mapHeight() { return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels; }

  void setInfoView(View view) {
    if (view != infoView) {
      if (infoView != null) removeView(infoView);
      infoView = view;
      if (view != null) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      }
    }
    requestLayout();
  }

  private Bitmap icon(Marker m) { return m.getIcon() == null ? null : m.getIcon().getBitmap(getContext()); }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    Marker m = map.getInfoWindowMarker();
    if (infoView == null || m == null || m.getPosition() == null) return;
    Point p = map.toScreen(m.getPosition());
    Bitmap icon = icon(m);
    int w = infoView.getMeasuredWidth(), h = infoView.getMeasuredHeight();
    int y = p.y - h - (icon == null ? 0 : Math.round(icon.getHeight() * m.getAnchorV()));
    infoView.layout(p.x - w / 2, y, p.x - w / 2 + w, y + h);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Only this flat colour stands in for AMap's map tiles; lines and markers are drawn only while
    // resumed, that is after onResume and before onPause or onDestroy.
    canvas.drawColor(0xFFF2EFE9);
    if (!resumed) return;
    paint.setStyle(Paint.Style.STROKE);
    for (Polyline line : map.polylines) {
      Path path = new Path();
      for (LatLng ll : line.getPoints()) {
        Point p = map.toScreen(ll);
        if (path.isEmpty()) path.moveTo(p.x, p.y);
        else path.lineTo(p.x, p.y);
      }
      Bitmap texture = line.getCustomTexture() == null ? null : line.getCustomTexture().getBitmap(getContext());
      paint.setShader(texture == null ? null : new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
      paint.setColor(line.getColor());
      paint.setStrokeWidth(line.getWidth());
      canvas.drawPath(path, paint);
    }
    paint.setShader(null);
    paint.setStyle(Paint.Style.FILL);
    for (Marker m : map.markers) {
      if (!m.isVisible() || m.getPosition() == null) continue;
      Point p = map.toScreen(m.getPosition());
      Bitmap icon = icon(m);
      // A marker without an icon is drawn as a filled circle of radius 12 pixels centred on its
      // point, where AMap draws its default marker image.
      if (icon == null) canvas.drawCircle(p.x, p.y, 12, paint);
      else canvas.drawBitmap(icon, p.x - icon.getWidth() * m.getAnchorU(), p.y - icon.getHeight() * m.getAnchorV(), null);
    }
  }
}
