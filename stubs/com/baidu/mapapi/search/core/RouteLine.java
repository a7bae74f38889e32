// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.core.RouteLine. No route network is
// served here: the line is one straight step from start to end, its length the great-circle
// distance in metres and its duration that length at the given speed, in seconds.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteLine {

    private static final double EARTH_RADIUS_METRES = 6371000;

    private final int mDistance;
    private final int mDuration;
    private final List<RouteStep> mSteps;

    /**
     * This stub gives a straight line; the Baidu SDK returns a routed path from its server.
     */
    protected RouteLine(LatLng from, LatLng to, double metresPerSecond) {
        double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        mDistance = (int) Math.round(2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h)));
        mDuration = (int) Math.round(mDistance / metresPerSecond);
        mSteps = Collections.singletonList(new RouteStep(Arrays.asList(from, to)));
    }

    /** Metres. */
    public int getDistance() {
        return mDistance;
    }

    /** Seconds. */
    public int getDuration() {
        return mDuration;
    }

    public List<RouteStep> getAllStep() {
        return mSteps;
    }
}
