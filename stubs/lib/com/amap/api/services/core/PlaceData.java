/* Stand-in for the vendor search server's data: the places file (name|lat|lng) and great-circle distance. */
package com.amap.api.services.core;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlaceData {
  private static final String FILE = "/com/amap/api/services/places.txt";
  private static Map<String, LatLonPoint> places;

  /** Name to point, in file order. */
  public static synchronized Map<String, LatLonPoint> all() {
    if (places != null) return places;
    InputStream in = PlaceData.class.getResourceAsStream(FILE);
    if (in == null) throw new IllegalStateException(FILE + " is not on the class path");
    places = new LinkedHashMap<>();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      for (String line; (line = reader.readLine()) != null; ) {
        String[] f = line.trim().split("\\|");
        if (f.length == 3) places.put(f[0], new LatLonPoint(Double.parseDouble(f[1]), Double.parseDouble(f[2])));
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return places;
  }

  /** Haversine, in metres. */
  public static double distance(LatLonPoint a, LatLonPoint b) {
    double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
    double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
    double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
        * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
    return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
  }
}
