/*
 * Starts the Baidu map SDK from JavaScript and settles a promise from the SDK's key-check
 * broadcast. init hands the promise to a one-shot receiver on the current activity, then starts
 * the SDK. The receiver resolves on the ok action and rejects on any other.
 */
package com.calnovan.react.bridge.baidumap.modules

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.baidu.mapapi.SDKInitializer
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

import timber.log.Timber

class BaiduMapInitializerModule(private val context: ReactApplicationContext)
    : ReactContextBaseJavaModule(context) {

    private val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter by lazy {
        context.getJSModule<DeviceEventManagerModule.RCTDeviceEventEmitter>(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }

    /**
     * Returning true lets this module replace one already registered under the same name.
     */
    override fun canOverrideExistingModule(): Boolean {
        return true
    }

    override fun getName(): String {
        return "BaiduMapInitializer"
    }

    @ReactMethod
    fun init(promise: Promise) {
        Timber.i("init >>>> ")
        // The SDK reports the key check result through these broadcasts
        val filter = IntentFilter()
        filter.addAction("permission check ok")
        filter.addAction("permission check error")
        val activity = context.currentActivity
        // Registering before initialize runs means a key-check broadcast sent during
        // initialization is caught; the receiver now owns the promise.
        activity?.registerReceiver(SDKReceiver(promise), filter)
        SDKInitializer.initialize(context.applicationContext)
    }

    class SDKReceiver(promise: Promise) : BroadcastReceiver() {
        private var promise: Promise? = promise

        override fun onReceive(context: Context, intent: Intent) {
            // One broadcast settles the promise, so the receiver is released on the first one.
            context.unregisterReceiver(this)
            val action = intent.action
            if (action == "permission check ok") {
                promise?.resolve(null)
            } else {
                // A missing extra gives 0; for example, code 5 rejects with code "5" and the
                // action text as the message.
                val errCode = intent.getIntExtra("error_code", 0)
                promise?.reject(errCode.toString(), action)
            }
        }
    }


}
