/* Stand-in for the search SDK's RouteSearch (its server): straight-line driving routes at 30 km/h. */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import com.amap.api.services.core.*;
import java.util.*;

public class RouteSearch {
  public interface OnRouteSearchListener {
    void onDriveRouteSearched(DriveRouteResult result, int code);

    void onBusRouteSearched(BusRouteResult result, int code);

    void onRideRouteSearched(RideRouteResult result, int code);

    void onWalkRouteSearched(WalkRouteResult result, int code);
  }

  public static class FromAndTo {
    final LatLonPoint from, to;

    public FromAndTo(LatLonPoint from, LatLonPoint to) {
      this.from = from;
      this.to = to;
    }
  }

  public static class DriveRouteQuery {
    final FromAndTo fromAndTo;

    /** Mode, passed-by points and avoidances do not bend a straight line. */
    public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
      this.fromAndTo = fromAndTo;
    }
  }

  private static final double METRES_PER_SECOND = 30 / 3.6;
  private static final int STEPS = 10;
  private final Handler handler;
  private OnRouteSearchListener listener;

  public RouteSearch(Context context) { handler = new Handler(context.getMainLooper()); }
  public void setRouteSearchListener(OnRouteSearchListener l) { listener = l; }

  /** Delivered on the main thread. */
  public void calculateDriveRouteAsyn(DriveRouteQuery query) {
    LatLonPoint a = query.fromAndTo.from, b = query.fromAndTo.to;
    List<LatLonPoint> points = new ArrayList<>();
    for (int s = 0; s <= STEPS; s++) {
      double f = (double) s / STEPS;
      points.add(new LatLonPoint(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
          a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f));
    }
    double metres = PlaceData.distance(a, b);
    DrivePath path = new DrivePath((float) metres, Math.round(metres / METRES_PER_SECOND), points);
    DriveRouteResult result = new DriveRouteResult(Collections.singletonList(path));
    // The listener is always called with code 1000, where AMap's route service can answer with an
    // error code instead.
    handler.post(() -> {
      if (listener != null) listener.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
    });
  }
}
