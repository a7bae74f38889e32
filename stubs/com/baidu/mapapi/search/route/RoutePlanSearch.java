// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.RoutePlanSearch. It asks no route
// server: it computes the route from the given points (see RouteLine) and hands the result to the
// listener on the calling thread.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {

    private OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        // This stub delivers the result on the calling thread; the Baidu SDK answers
        // asynchronously.
        mListener.onGetWalkingRouteResult(new WalkingRouteResult(new WalkingRouteLine(option.from.location, option.to.location)));
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        mListener.onGetDrivingRouteResult(new DrivingRouteResult(new DrivingRouteLine(option.from.location, option.to.location)));
    }
}
