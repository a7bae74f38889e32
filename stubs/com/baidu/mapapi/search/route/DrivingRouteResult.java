// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.DrivingRouteResult: the found driving
// route line, or an error when start and end are too near for a route.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class DrivingRouteResult extends SearchResult {

    private final List<DrivingRouteLine> mRouteLines;

    DrivingRouteResult(DrivingRouteLine line) {
        super(line.getDistance() > 0 ? ERRORNO.NO_ERROR : ERRORNO.START_END_TOO_NEAR);
        mRouteLines = line.getDistance() > 0 ? Collections.singletonList(line) : null;
    }

    public List<DrivingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
