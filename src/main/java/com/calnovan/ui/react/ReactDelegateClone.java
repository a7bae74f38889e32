package com.calnovan.ui.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Builds the React root view, starts the app in it on the host's instance manager and forwards the
 * activity's host events to that instance manager.
 */
public class ReactDelegateClone {

	private final Activity mActivity;
	private final ReactNativeHost mReactNativeHost;
	private final Bundle mLaunchOptions;
	private ReactRootView mReactRootView;

	/**
	 * @param reactRootView a root view to start the app in, or null to build one with {@link #createRootView()}
	 */
	public ReactDelegateClone(Activity activity, ReactNativeHost reactNativeHost, String appKey, Bundle launchOptions, ReactRootView reactRootView) {
		mActivity = activity;
		mReactNativeHost = reactNativeHost;
		mLaunchOptions = launchOptions;
		mReactRootView = reactRootView;
	}

	/**
	 * Override this to start the app in a custom root view class.
	 */
	protected ReactRootView createRootView() {
		return new ReactRootView(mActivity);
	}

	/**
	 * A root view passed in or built earlier is reused. The instance manager comes from the host,
	 * which builds it on first use.
	 */
	public void loadApp(String appKey) {
		if (mReactRootView == null) {
			mReactRootView = createRootView();
		}
		mReactRootView.startReactApplication(getReactInstanceManager(), appKey, mLaunchOptions);
	}

	public ReactRootView getReactRootView() {
		return mReactRootView;
	}

	public ReactInstanceManager getReactInstanceManager() {
		return mReactNativeHost.getReactInstanceManager();
	}

	public void onHostResume() {
		// Host events go out only when an instance exists, so resuming or pausing never creates
		// one. The activity must implement DefaultHardwareBackBtnHandler, or the cast throws.
		if (mReactNativeHost.hasInstance()) {
			mReactNativeHost.getReactInstanceManager().onHostResume(mActivity, (DefaultHardwareBackBtnHandler) mActivity);
		}
	}

	public void onHostPause() {
		if (mReactNativeHost.hasInstance()) {
			mReactNativeHost.getReactInstanceManager().onHostPause(mActivity);
		}
	}

	public void onHostDestroy() {
		// The view is unmounted before the instance manager hears of the destroy. Nulling it makes
		// a second destroy skip the unmount and lets a later loadApp build a fresh view.
		if (mReactRootView != null) {
			mReactRootView.unmountReactApplication();
			mReactRootView = null;
		}
		if (mReactNativeHost.hasInstance()) {
			mReactNativeHost.getReactInstanceManager().onHostDestroy(mActivity);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, boolean shouldForwardToReactInstance) {
		// A result is forwarded only when the caller asks for it and an instance exists.
		if (mReactNativeHost.hasInstance() && shouldForwardToReactInstance) {
			mReactNativeHost.getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
		}
	}

	public boolean onBackPressed() {
		// Returning true means the React app now owns back. Without an instance the activity
		// handles back itself.
		if (mReactNativeHost.hasInstance()) {
			mReactNativeHost.getReactInstanceManager().onBackPressed();
			return true;
		}
		return false;
	}

	/** The menu key opens the dev menu when the host runs with developer support. */
	public boolean shouldShowDevMenuOrReload(int keyCode, KeyEvent event) {
		// Other keys, and hosts without developer support, return false so the activity's own key
		// handling runs.
		if (mReactNativeHost.hasInstance() && mReactNativeHost.getUseDeveloperSupport() && keyCode == KeyEvent.KEYCODE_MENU) {
			mReactNativeHost.getReactInstanceManager().showDevOptionsDialog();
			return true;
		}
		return false;
	}
}
