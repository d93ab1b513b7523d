/* Stand-in for the search SDK's WalkRouteResult (a bare type for the listener). */
package com.amap.api.services.route;

public class WalkRouteResult {
}
