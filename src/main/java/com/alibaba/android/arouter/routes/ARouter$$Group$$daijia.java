/*
 * Adds the two fragment routes of group "daijia" to the router's path map when that group is
 * loaded, keying each by the path stored in its RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.garvoza.service.daijia.home.HomeFragment;
import com.garvoza.service.daijia.order.OrderFragment;

import java.util.Map;

public class ARouter$$Group$$daijia implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // HomeFragment here is the daijia package's class, not the one the zhuanche group imports;
    // null means no parameter types, and -1 and Integer.MIN_VALUE fill the priority and extra
    // arguments.
    atlas.put("/daijia/home", RouteMeta.build(RouteType.FRAGMENT, HomeFragment.class, "/daijia/home", "daijia", null, -1, -2147483648));
    // Uses the same arguments as the home route and differs only in path and target class.
    atlas.put("/daijia/order", RouteMeta.build(RouteType.FRAGMENT, OrderFragment.class, "/daijia/order", "daijia", null, -1, -2147483648));
  }
}
