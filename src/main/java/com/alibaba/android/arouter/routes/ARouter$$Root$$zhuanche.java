/*
 * Tells the router that paths in group "zhuanche" are loaded by ARouter$$Group$$zhuanche, by
 * mapping the group name to that class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$zhuanche implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The key matches the group string carried by each RouteMeta in that class.
    routes.put("zhuanche", ARouter$$Group$$zhuanche.class);
  }
}
