/*
 * Hosts a React Native screen whose JS bundle path is chosen at runtime. loadJsBundleFile stores
 * the path that getReactNativeHost hands to the application's host, then starts the component.
 * reloadBundle later swaps a newer bundle into the live instance manager. Launch options give the
 * JS side the server address and client version, and back presses send the task to the background.
 */
package com.calnovan.ui.react;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.JSBundleLoader;
import com.calnovan.MainApplication;
import com.calnovan.R;
import com.calnovan.api.ConnectConf;
import com.calnovan.common.AppVersion;
import com.calnovan.utils.DialogUtil;

import java.lang.reflect.Field;

import timber.log.Timber;

public abstract class CustomReactActivity extends ReactActivityClone {

	private String mJSBundleFile = "";

	@Override
	protected ReactNativeHost getReactNativeHost () {
		return MainApplication.getInstance().getReactNativeHost(mJSBundleFile);
	}

	public void loadJsBundleFile (String mainComponentName, final String jsBundleFile) {
		Timber.i("loadJsBundleFile  ->>> mainComponentName = %s, jsBundleFile = %s", mainComponentName, jsBundleFile);
		// An empty path shows an error dialog and leaves the previous bundle path unchanged.
		if (TextUtils.isEmpty(jsBundleFile)) {
			dlgError();
			return;
		}
		// This must be set before loadApp, because loading calls getReactNativeHost, which builds
		// the host from this path.
		mJSBundleFile = jsBundleFile;
		runOnUiThread(() -> {
			loadApp(mainComponentName);
		});
	}

	@Override
	protected Bundle getLaunchOptions () {

		int port = ConnectConf.getMainPort(true);

		Bundle localData = new Bundle();
		{
			Bundle serverInfo = new Bundle();

			serverInfo.putString("domain", ConnectConf.getMainHost());
			serverInfo.putString("host", ConnectConf.getMainHost());
			// A port of zero or below is sent as an empty string, so the JS side gets, for
			// example, "8080" or "".
			serverInfo.putString("port", port > 0 ? String.valueOf(port) : "");

			localData.putBundle("serverInfo", serverInfo);
			localData.putString("clientVersion", AppVersion.getVersionName(getApplicationContext()));
		}

		Bundle options = new Bundle();
		options.putBundle("localData", localData);
		Timber.i("getLaunchOptions >>> options = %s", options);
		return options;
	}

	@Override
	public void invokeDefaultOnBackPressed() {
		Timber.d("invokeDefaultOnBackPressed >>> ");
		moveTaskToBack(true);
	}

	public void dlgError() {
		DialogUtil.dlgConfirmText(
				CustomReactActivity.this,
				getString(R.string.dlg_title),
				getString(R.string.dlg_load_js_error),
				getString(R.string.dlg_sure),
				"", null);
	}

	public void showLoading () {
		DialogUtil.dlgLoading(CustomReactActivity.this);
		Handler handler = new Handler();
		// The dialog always closes after 2000 ms. Handler() binds to the calling thread's looper,
		// so this must be called on a thread that has one.
		handler.postDelayed(() -> {
			DialogUtil.hideLoading();
		}, 2000);
	}

	public void reloadBundle(String latestJSBundleFile) {
		Timber.i("reloadBundle >>> latestJSBundleFile = " + latestJSBundleFile);
		try {
			final ReactInstanceManager instanceManager = getReactInstanceManager();
			if (instanceManager == null) return;
			// The loader is swapped first so that the context rebuilt below reads the new bundle.
			// A failure here skips the rebuild and goes to loadBundleLegacy.
			setJSBundle(instanceManager, latestJSBundleFile);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						instanceManager.recreateReactContextInBackground();
					} catch (Exception e) {
						Timber.e(e);
						loadBundleLegacy();
					}
				}
			});
		} catch (Exception e) {
			Timber.e(e);
			loadBundleLegacy();
		}
	}

	private void setJSBundle(ReactInstanceManager instanceManager, String latestJSBundleFile) throws IllegalAccessException {
		Timber.i("setJSBundle >>> latestJSBundleFile = %s", latestJSBundleFile);
		try {
			JSBundleLoader latestJSBundleLoader;
			if (latestJSBundleFile.toLowerCase().startsWith("assets://")) {
				latestJSBundleLoader = JSBundleLoader.createAssetLoader(this, latestJSBundleFile, false);
			} else {
				latestJSBundleLoader = JSBundleLoader.createFileLoader(latestJSBundleFile);
			}
			// Swap the loader inside the instance manager, which has no public setter
			Field bundleLoaderField = instanceManager.getClass().getDeclaredField("mBundleLoader");
			bundleLoaderField.setAccessible(true);
			bundleLoaderField.set(instanceManager, latestJSBundleLoader);
		} catch (Exception e) {
			e.printStackTrace();
			Timber.e("Unable to set JSBundle - CodePush may not support this version of React Native");
			// Every failure, including a missing field, surfaces as IllegalAccessException, so
			// reloadBundle's catch falls back to loadBundleLegacy.
			throw new IllegalAccessException("Could not setJSBundle");
		}
	}

	private void loadBundleLegacy() {
		Timber.i("loadBundleLegacy >>> ");
	}
}
