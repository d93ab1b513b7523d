package com.garvoza.service.main.home;

import android.arch.lifecycle.LiveData;
import android.view.View;

import com.amap.api.maps.AMap;
import com.garvoza.sdk.devkit.lbs.LL;
import com.garvoza.sdk.devkit.lbs.XLocation;

/**
 * The home page as its business fragments see it: the shared map and the user's location.
 */
public interface IHome {

    AMap getMap();

    /** The place at the map's centre, named by the reverse geocode. */
    LiveData<XLocation> getGeoMapLoc();

    /** The user's own position. */
    LiveData<LL> getCurrentLatLng();

    /** Asks for the user's position again; the map then moves there. */
    void requestLocation();

    /** The view that holds the pages added over the home page. */
    int containerId();

    View getTopBar();

    void updateLocMarker(double lat, double lng);

    /** Reverse geocodes a point into {@link #getGeoMapLoc()}. */
    void geoLatLng(double lat, double lng);
}
