/* Stand-in for the search SDK's PoiSearch (its server): the places of the data file whose name holds the keyword. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import com.amap.api.services.core.*;
import java.util.*;

public class PoiSearch {
  public interface OnPoiSearchListener {
    void onPoiSearched(PoiResult result, int code);

    void onPoiItemSearched(PoiItem item, int code);
  }

  public static class Query {
    final String keyword;

    /** The data file holds one city's places of all types. */
    public Query(String keyword, String type, String city) {
      this.keyword = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
    }
  }

  private final Handler handler;
  private final Query query;
  private OnPoiSearchListener listener;

  public PoiSearch(Context context, Query query) {
    handler = new Handler(context.getMainLooper());
    this.query = query;
  }

  public void setOnPoiSearchListener(OnPoiSearchListener l) { listener = l; }

  /** An empty keyword matches every place; delivered on the main thread. */
  public void searchPOIAsyn() {
    ArrayList<PoiItem> pois = new ArrayList<>();
    for (Map.Entry<String, LatLonPoint> place : PlaceData.all().entrySet()) {
      LatLonPoint p = place.getValue();
      String snippet = String.format(Locale.ROOT, "%.4f, %.4f", p.getLatitude(), p.getLongitude());
      if (place.getKey().toLowerCase(Locale.ROOT).contains(query.keyword)) pois.add(new PoiItem(p, place.getKey(), snippet));
    }
    PoiResult result = new PoiResult(pois);
    handler.post(() -> {
      if (listener != null) listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
    });
  }
}
