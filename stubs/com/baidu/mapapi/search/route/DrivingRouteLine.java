// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.DrivingRouteLine: a route line
// driven at 40 km/h.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {

    DrivingRouteLine(LatLng from, LatLng to) {
        super(from, to, 40 / 3.6);
    }
}
