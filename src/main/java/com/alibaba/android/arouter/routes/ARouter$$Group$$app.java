/*
 * Registers the single path "/app/home" in group "app" and maps it to IndexActivity, so the router
 * can start that screen by its path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.kmsj.sjdj.client.activity.IndexActivity;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key repeats the path given to RouteMeta, so a lookup by that string finds this
    // entry; put replaces any earlier entry under the same key.
    atlas.put("/app/home", RouteMeta.build(RouteType.ACTIVITY, IndexActivity.class, "/app/home", "app", null, -1, -2147483648));
  }
}
