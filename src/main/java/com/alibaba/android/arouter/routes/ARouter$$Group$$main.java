/*
 * Fills the router's path map with the three routes of group "main", two activities and one
 * fragment, each keyed by the same path string its RouteMeta carries.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.garvoza.service.main.home.HomeActivity;
import com.garvoza.service.main.order.TravelListFragment;
import com.garvoza.service.main.web.RichTxtActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteType.ACTIVITY marks the target as a screen to start as an activity rather than a
    // fragment to create.
    atlas.put("/main/home", RouteMeta.build(RouteType.ACTIVITY, HomeActivity.class, "/main/home", "main", null, -1, -2147483648));
    atlas.put("/main/richtxt", RouteMeta.build(RouteType.ACTIVITY, RichTxtActivity.class, "/main/richtxt", "main", null, -1, -2147483648));
    // This is the only fragment in the group, and its path "/main/travel" does not follow the
    // class name TravelListFragment.
    atlas.put("/main/travel", RouteMeta.build(RouteType.FRAGMENT, TravelListFragment.class, "/main/travel", "main", null, -1, -2147483648));
  }
}
