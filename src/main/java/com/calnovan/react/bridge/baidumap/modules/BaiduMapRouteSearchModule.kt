/*
 * Exposes walking and driving route searches to JS under the name "BaiduMapRouteSearch" and
 * returns a promise holding the route's distance, its duration split into units, and its points. A
 * search method stores the caller's promise in one shared field and then starts the asynchronous
 * search on a RoutePlanSearch that is created lazily. The listener attached when that search
 * object is created reads the field, settles the promise from the first route line, and clears the
 * field. durationInfo and the two points helpers build the result map. Because a single field
 * holds the promise, each result settles whichever search was started most recently.
 */
package com.calnovan.react.bridge.baidumap.modules

import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteLine
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteLine
import com.baidu.mapapi.search.route.WalkingRoutePlanOption
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.calnovan.react.bridge.baidumap.toLatLng
import com.calnovan.react.bridge.baidumap.toWritableMap
import timber.log.Timber

class BaiduMapRouteSearchModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Created on the first search call, with the listener attached once, so both search methods
     * share one search object and one listener.
     */
    private val routeSearch by lazy {
        RoutePlanSearch.newInstance().apply {
            setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
                override fun onGetWalkingRouteResult(result: WalkingRouteResult) {
                    // Any error code, or a result without route lines, rejects with empty code and
                    // message, so the JS side gets no detail about why the search failed.
                    if (result.error != SearchResult.ERRORNO.NO_ERROR) promise?.reject("", "")
                    else if (result.routeLines != null && result.routeLines.size > 0 && result.routeLines[0] != null) {
                        val data = Arguments.createMap()
                        // Only the first route line is returned; any other lines in the result are
                        // not used.
                        val routeLine = result.routeLines[0]
                        data.putInt("distance", routeLine.distance)
                        data.putMap("duration", durationInfo(routeLine.duration))
                        data.putArray("points", walkingPoints(routeLine))
                        Timber.i("onGetWalkingRouteResult >>>> data = %s", data)
                        promise?.resolve(data)
                    } else promise?.reject("", "")
                    // Clearing the field stops a later callback from settling a promise that has
                    // already been resolved or rejected.
                    promise = null
                }

                override fun onGetDrivingRouteResult(result: DrivingRouteResult) {
                    // Same handling as walking: reject with empty strings on error or when no
                    // route line exists.
                    if (result.error != SearchResult.ERRORNO.NO_ERROR) promise?.reject("", "")
                    else if (result.routeLines != null && result.routeLines.size > 0 && result.routeLines[0] != null) {
                        val data = Arguments.createMap()
                        val routeLine = result.routeLines[0]
                        data.putInt("distance", routeLine.distance)
                        data.putMap("duration", durationInfo(routeLine.duration))
                        data.putArray("points", drivingPoints(routeLine))
                        Timber.i("onGetDrivingRouteResult >>>> data = %s", data)
                        promise?.resolve(data)
                    } else promise?.reject("", "")
                    promise = null
                }

                override fun onGetMassTransitRouteResult(massTransitRouteResult: MassTransitRouteResult) {

                }

                override fun onGetTransitRouteResult(transitRouteResult: TransitRouteResult) {

                }

                override fun onGetIndoorRouteResult(indoorRouteResult: IndoorRouteResult) {

                }

                override fun onGetBikingRouteResult(bikingRouteResult: BikingRouteResult) {

                }
            })
        }
    }

    /**
     * Holds the promise of the latest search until a listener callback settles it. A new search
     * call replaces the stored promise, even if the earlier search is still running.
     */
    private var promise: Promise? = null

    /**
     * Splits a duration in seconds into day, hour, minute and second counts. For example, 90061
     * gives dates 1, hours 1, minutes 1 and seconds 1.
     */
    fun durationInfo(duration: Int): WritableMap {
        Timber.i("durationInfo >>> duration = %s", duration)
        var time = duration
        val data = Arguments.createMap()

        // A unit whose count is zero is left out of the map instead of being stored as 0. For
        // example, 3605 gives hours 1 and seconds 5 with no "dates" or "minutes" key.
        var res = time / (60 * 60 * 24)
        if (res > 0) {
            data.putInt("dates", res)
            time -= res * (60 * 60 * 24)
        }

        res = time / (60 * 60)
        if (res > 0) {
            data.putInt("hours", res)
            time -= res * (60 * 60)
        }

        res = time / 60
        if (res > 0) {
            data.putInt("minutes", res)
            time -= res * 60
        }

        // "seconds" is always written because it holds the remainder below 60, even when that
        // remainder is 0.
        data.putInt("seconds", time)

        return data
    }

    /**
     * Flattens the way points of every step into one array, keeping step order and then point
     * order within each step. No steps gives an empty array.
     */
    fun walkingPoints(walkingRouteLine: WalkingRouteLine): WritableArray {
        val data = Arguments.createArray()
        if (walkingRouteLine.allStep != null && walkingRouteLine.allStep.size > 0) {
            // map is used only for its side effect of pushing into data, and the lists it returns
            // are discarded.
            walkingRouteLine.allStep.map { step ->
                step.wayPoints.map { point ->
                    data.pushMap(toWritableMap(point))
                }
            }
        }
        return data
    }

    /**
     * Same flattening as walkingPoints, applied to the steps of a driving route line.
     */
    fun drivingPoints(drivingRouteLine: DrivingRouteLine): WritableArray {
        val data = Arguments.createArray()
        if (drivingRouteLine.allStep != null && drivingRouteLine.allStep.size > 0) {
            drivingRouteLine.allStep.map { step ->
                step.wayPoints.map { point ->
                    data.pushMap(toWritableMap(point))
                }
            }
        }
        return data
    }

    @ReactMethod
    fun walkingSearch(option: ReadableMap, promise: Promise) {
        // Stored before the key check; without "from" and "to" no search starts and this promise
        // rejects with empty strings, like a failed search.
        this.promise = promise
        if (option.hasKey("from") && option.hasKey("to")) {
            Timber.i("walkingSearch >>> option = %s", option)
            // The search result arrives later through onGetWalkingRouteResult, not as a return
            // value. The !! throws if "from" or "to" is present but is not a map.
            routeSearch.walkingSearch(WalkingRoutePlanOption()
                    .from(PlanNode.withLocation(toLatLng(option.getMap("from")!!)))
                    .to(PlanNode.withLocation(toLatLng(option.getMap("to")!!))))
        } else promise.reject("", "")
    }

    /**
     * Stores the promise before checking the keys, then starts a driving search whose result
     * settles the promise in onGetDrivingRouteResult.
     */
    @ReactMethod
    fun drivingSearch(option: ReadableMap, promise: Promise) {
        this.promise = promise
        if (option.hasKey("from") && option.hasKey("to")) {
            Timber.i("drivingSearch >>> option = %s", option)
            routeSearch.drivingSearch(DrivingRoutePlanOption()
                    .from(PlanNode.withLocation(toLatLng(option.getMap("from")!!)))
                    .to(PlanNode.withLocation(toLatLng(option.getMap("to")!!))))
        } else promise.reject("", "")
    }

    /**
     * Returning true lets this module replace another registered module with the same name.
     */
    override fun canOverrideExistingModule(): Boolean = true

    /**
     * JS code reaches this module under this name.
     */
    override fun getName(): String = "BaiduMapRouteSearch"
}
