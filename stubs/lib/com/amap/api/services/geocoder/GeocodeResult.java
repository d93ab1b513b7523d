/* Stand-in for the search SDK's GeocodeResult (a bare type for the listener). */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
