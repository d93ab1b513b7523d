package com.garvoza.service.main.home

import com.amap.api.maps.model.CameraPosition

/**
 * The shown business fragment hears of the map's camera moves.
 */
interface OnHomeMapStatusChangeListener {
    fun onChange(cameraPosition: CameraPosition)

    fun onChangeFinish(cameraPosition: CameraPosition)
}
