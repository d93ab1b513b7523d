/*
 * Loads the two fragment routes of group "zhuanche"; the root class in this package maps that
 * group name to this class, so the router reaches these entries through it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.garvoza.service.zhuanche.home.HomeFragment;
import com.garvoza.service.zhuanche.order.OrderFragment;

import java.util.Map;

public class ARouter$$Group$$zhuanche implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Uses the zhuanche package's HomeFragment and OrderFragment, which share simple names with
    // the daijia group's classes but are distinct types.
    atlas.put("/zhuanche/home", RouteMeta.build(RouteType.FRAGMENT, HomeFragment.class, "/zhuanche/home", "zhuanche", null, -1, -2147483648));
    atlas.put("/zhuanche/order", RouteMeta.build(RouteType.FRAGMENT, OrderFragment.class, "/zhuanche/order", "zhuanche", null, -1, -2147483648));
  }
}
