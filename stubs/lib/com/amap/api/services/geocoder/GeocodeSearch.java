/* Stand-in for the search SDK's GeocodeSearch (its server): a point is named after the nearest place of the data file. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import com.amap.api.services.core.*;
import java.util.Map;

public class GeocodeSearch {
  public interface OnGeocodeSearchListener {
    void onRegeocodeSearched(RegeocodeResult result, int code);

    void onGeocodeSearched(GeocodeResult result, int code);
  }

  private final Handler handler;
  private OnGeocodeSearchListener listener;

  public GeocodeSearch(Context context) { handler = new Handler(context.getMainLooper()); }
  public void setOnGeocodeSearchListener(OnGeocodeSearchListener l) { listener = l; }

  /** Delivered on the main thread. */
  public void getFromLocationAsyn(RegeocodeQuery query) {
    String nearest = "";
    double best = Double.MAX_VALUE;
    for (Map.Entry<String, LatLonPoint> place : PlaceData.all().entrySet()) {
      double d = PlaceData.distance(query.getPoint(), place.getValue());
      if (d < best) {
        best = d;
        nearest = place.getKey();
      }
    }
    RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(nearest));
    handler.post(() -> {
      if (listener != null) listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
    });
  }
}
