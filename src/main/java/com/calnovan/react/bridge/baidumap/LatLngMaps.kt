package com.calnovan.react.bridge.baidumap

import com.baidu.mapapi.model.LatLng
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

/**
 * A JS {latitude, longitude} map as a Baidu point.
 */
fun toLatLng(map: ReadableMap): LatLng = LatLng(map.getDouble("latitude"), map.getDouble("longitude"))

/**
 * A Baidu point as a JS {latitude, longitude} map.
 */
fun toWritableMap(latLng: LatLng): WritableMap {
    // These keys match the ones toLatLng reads, so a point goes to JS and back with the same map
    // shape.
    val map = Arguments.createMap()
    map.putDouble("latitude", latLng.latitude)
    map.putDouble("longitude", latLng.longitude)
    return map
}
