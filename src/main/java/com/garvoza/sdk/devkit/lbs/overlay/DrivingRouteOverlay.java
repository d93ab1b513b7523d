package com.garvoza.sdk.devkit.lbs.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.garvoza.sdk.devkit.lbs.LL;
import java.util.ArrayList;
import java.util.List;

/** A {@link PathOverlay} whose path is a searched driving route. */
public class DrivingRouteOverlay extends PathOverlay {

  public DrivingRouteOverlay(AMap map) {
    super(map);
  }

  /** A null route clears the line. */
  public void setPath(DrivePath drivePath) {
    List<LL> points = new ArrayList<>();
    if (drivePath != null) {
      for (LatLonPoint p : drivePath.getPolyline()) points.add(new LL(p.getLatitude(), p.getLongitude()));
    }
    setPath(points);
  }
}
