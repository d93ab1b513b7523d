/*
 * Holds nullable start and end points together with a DrivePath between them.
 */
package com.garvoza.service.zhuanche.home

import com.amap.api.services.route.DrivePath
import com.garvoza.sdk.devkit.lbs.LL

class DrivingRoute {
    internal var start: LL? = null
    internal var end: LL? = null
    internal var path: DrivePath? = null
}
