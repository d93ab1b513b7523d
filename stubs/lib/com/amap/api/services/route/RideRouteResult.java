/* Stand-in for the search SDK's RideRouteResult (a bare type for the listener). */
package com.amap.api.services.route;

public class RideRouteResult {
}
