/*
 * Lets JS list which of two supported map apps are installed, and open one of them with a
 * destination through a URI intent, under the module name "OpenNav". getInstalledMap matches
 * installed package names against two fixed ids and resolves with their display names.
 * openBaiduNav and openGaodeNav each check that endCoor has latitude and longitude, build an
 * app-specific URI, and start it as an activity from the application context. All four navigation
 * methods take the same arguments.
 */
package com.calnovan.react.bridge.baidumap.modules

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import timber.log.Timber

class OpenMapNavModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    @ReactMethod
    fun getInstalledMap(promise: Promise) {
        val data = Arguments.createArray()

        // Collect the display names of the supported map apps that are installed
        val packageManager = reactApplicationContext.packageManager
        // Flag 0 asks for basic package info only, which is enough for comparing package names.
        val installedPackages = packageManager.getInstalledPackages(0)
        if (installedPackages != null && installedPackages.size > 0) {
            // map is used only to push matches. Packages that match neither id add nothing, and
            // each installed match adds one name.
            installedPackages.map { info ->
                when {
                    TextUtils.equals("com.baidu.BaiduMap", info.packageName) -> {
                        data.pushString("百度地图")
                    }
                    TextUtils.equals("com.autonavi.minimap", info.packageName) -> {
                        data.pushString("高德地图")
                    }
                }
            }
        }

        Timber.i("getInstalledMap >>> data = %s", data)

        // The empty result is still resolved after the toast, so JS receives an empty array and
        // not a rejection.
        if (data.size() <= 0) Toast.makeText(reactApplicationContext, "手机上未安装地图导航应用！", Toast.LENGTH_SHORT).show()

        promise.resolve(data)
    }

    @ReactMethod
    fun openBaiduNav(startCoor: ReadableMap, endCoor: ReadableMap, endName: String, type: String, promise: Promise) {
        Timber.i("openBaiduNav >>> startCoor = %s, endCoor = %s, endName = %s, type = %s", startCoor, endCoor, endName,
                type)

        // Without both keys a toast is shown and the method returns before any intent is started.
        if (!endCoor.hasKey("latitude") || !endCoor.hasKey("longitude")) {
            Toast.makeText(reactApplicationContext, "终点信息错误！", Toast.LENGTH_SHORT).show()
            return
        }

        // Only "bus" is translated, to "transit". Any other type, such as "driving", goes into the
        // mode parameter unchanged.
        val transportType = if (TextUtils.equals("bus", type)) "transit" else type

        // The destination name is encoded so "&" or "#" in it stays part of the name, and
        // coordinates are declared as bd09ll.
        val uri = String.format("baidumap://map/direction?destination=name:%s|latlng:%s,%s&coord_type=bd09ll&mode=%s", Uri.encode(endName), endCoor.getDouble("latitude"), endCoor.getDouble("longitude"), transportType)

        Timber.i("openBaiduNav >>> uri  = %s", uri)

        // The intent carries only the URI, so Android picks the activity that handles the baidumap
        // scheme.
        val intent = Intent()
        intent.data = Uri.parse(uri)
        // The call starts from the application context rather than an Activity, and Android
        // requires the new-task flag in that case.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        reactApplicationContext.startActivity(intent)
    }

    @ReactMethod
    fun openAppleNav(startCoor: ReadableMap, endCoor: ReadableMap, endName: String, type: String, promise: Promise) {
        Timber.i("openAppleNav >>> startCoor = %s, endCoor = %s, endName = %s, type = %s", startCoor, endCoor, endName,
                type)
    }

    @ReactMethod
    fun openGaodeNav(startCoor: ReadableMap, endCoor: ReadableMap, endName: String, type: String, promise: Promise) {
        Timber.i("openGaodeNav >>> startCoor = %s, endCoor = %s, endName = %s, type = %s", startCoor, endCoor, endName,
                type)

        if (!endCoor.hasKey("latitude") || !endCoor.hasKey("longitude")) {
            Toast.makeText(reactApplicationContext, "终点信息错误！", Toast.LENGTH_SHORT).show()
            return
        }

        // Only the destination coordinates and this app's package name go into the URI. endName
        // and type are not used here.
        val uri = String.format("androidamap://navi?sourceApplication=%s&lat=%s&lon=%s&dev=1&style=2", reactApplicationContext.packageName, endCoor.getDouble("latitude"), endCoor.getDouble("longitude"))

        Timber.i("openGaodeNav >>> uri  = %s", uri)

        // The intent is built and started the same way as in openBaiduNav.
        val intent = Intent()
        intent.data = Uri.parse(uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        reactApplicationContext.startActivity(intent)
    }

    @ReactMethod
    fun openTencentNav(startCoor: ReadableMap, endCoor: ReadableMap, endName: String, type: String, promise: Promise) {
        Timber.i("openTencentNav >>> startCoor = %s, endCoor = %s, endName = %s, type = %s", startCoor, endCoor, endName,
                type)
    }

    /**
     * Returning true lets this module replace another registered module named "OpenNav".
     */
    override fun canOverrideExistingModule(): Boolean = true

    override fun getName(): String = "OpenNav"

}
