package com.calnovan.ui.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Delegate that builds the React root view only when loadApp is called, not in the activity's
 * onCreate, so the bundle can be chosen at runtime.
 */
public class ReactActivityDelegateClone {

	private final Activity mActivity;
	private ReactDelegateClone mReactDelegate;
	private String mMainComponentName;
	private Bundle mLaunchOptions;
	private PermissionListener mPermissionListener;
	private Callback mPermissionsCallback;
	private ReactNativeHost mReactNativeHost;

	/**
	 * Prefer the {@link ReactActivityDelegateClone(ReactActivityClone, String)} constructor over this one.
	 */
	@Deprecated
	public ReactActivityDelegateClone(Activity activity, String mainComponentName) {
		mActivity = activity;
		mMainComponentName = mainComponentName;
	}

	/**
	 * @param activity A reference to the owning {@link ReactActivityClone}.
	 * @param mainComponentName The name that was passed to the {@link AppRegistry}.
	 */
	public ReactActivityDelegateClone(ReactActivityClone activity, String mainComponentName) {
		mActivity = activity;
		mMainComponentName = mainComponentName;
	}

	/**
	 * Returns the launch options last passed to {@link #loadApp}.
	 */
	protected Bundle getLaunchOptions() {
		return mLaunchOptions;
	}

	/**
	 * Override this to customize creation of {@link ReactRootView}.
	 */
	protected ReactRootView createRootView() {
		return new ReactRootView(getContext());
	}

	/**
	 * Override this if you need to customize creation of {@link ReactNativeHost}.
	 */
	protected ReactNativeHost getReactNativeHost() {
		return mReactNativeHost;
	}

	/**
	 * Get the {@link ReactInstanceManager} used by this activity. It'll be null before the react
	 * delegate is created.
	 */
	public ReactInstanceManager getReactInstanceManager() {
		// Returns null until loadApp has created the delegate; callers must check for it.
		return mReactDelegate != null ? mReactDelegate.getReactInstanceManager(): null;
	}

	public String getMainComponentName() {
		return mMainComponentName;
	}

	/**
	 * Requires getReactNativeHost to be set first, which loadApp does before calling this.
	 */
	protected void createReactDelegate() {
		final String mainComponentName = getMainComponentName();
		mReactDelegate =
				new ReactDelegateClone(getPlainActivity(), getReactNativeHost(), mainComponentName, getLaunchOptions(), null) {
					@Override
					protected ReactRootView createRootView() {
						return ReactActivityDelegateClone.this.createRootView();
					}
				};

		// With an empty component name no app starts, yet the empty root view is still set as
		// content.
		if (!TextUtils.isEmpty(mainComponentName)) {
			mReactDelegate.loadApp(mainComponentName);
		}

		getPlainActivity().setContentView(mReactDelegate.getReactRootView());
	}

	/**
	 * Stores the key, props and host before createReactDelegate reads them, then resumes at once
	 * because the activity is usually already resumed.
	 */
	protected void loadApp(String appKey, ReactNativeHost reactNativeHost, Bundle initProps) {
		mMainComponentName = appKey;
		mLaunchOptions = initProps;
		mReactNativeHost = reactNativeHost;
		createReactDelegate();
		// Without this call the new delegate would not receive the host-resume event until the
		// next onResume.
		onResume();
	}

	/**
	 * Call this from {@link Activity#onPause()}.
	 */
	protected void onPause() {
		if (mReactDelegate != null) {
			mReactDelegate.onHostPause();
		}
	}

	/**
	 * Call this from {@link Activity#onResume()}.
	 */
	protected void onResume() {
		if (mReactDelegate != null) {
			mReactDelegate.onHostResume();
		}
		// A permission result saved earlier is handled here, once the activity is resumed, and
		// then cleared so it runs only once.
		if (mPermissionsCallback != null) {
			mPermissionsCallback.invoke();
			mPermissionsCallback = null;
		}
	}

	/**
	 * Call this from {@link Activity#onDestroy()}.
	 */
	protected void onDestroy() {
		if (mReactDelegate != null) {
			mReactDelegate.onHostDestroy();
		}
	}

	/**
	 * Call this from {@link Activity#onActivityResult(int, int, Intent)}.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mReactDelegate != null) {
			mReactDelegate.onActivityResult(requestCode, resultCode, data, true);
		}
	}

	/**
	 * Call this from {@link Activity#onKeyDown(int, KeyEvent)}.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Fast-forward is tracked only with developer support on, so that a long press can open
		// the dev menu.
		if (mReactNativeHost != null && mReactNativeHost.hasInstance()
				&& mReactNativeHost.getUseDeveloperSupport() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
			event.startTracking();
			return true;
		}
		return false;
	}

	/**
	 * Call this from {@link Activity#onKeyUp(int, KeyEvent)}.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mReactDelegate != null && mReactDelegate.shouldShowDevMenuOrReload(keyCode, event);
	}

	/**
	 * Call this from {@link Activity#onKeyLongPress(int, KeyEvent)}.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (mReactNativeHost != null && mReactNativeHost.hasInstance()
				&& mReactNativeHost.getUseDeveloperSupport() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
			getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
			return true;
		}
		return false;
	}

	/**
	 * Call this from {@link Activity#onBackPressed()}.
	 */
	public boolean onBackPressed() {
		if (mReactDelegate != null) {
			return mReactDelegate.onBackPressed();
		}

		return false;
	}

	/** Call this from {@link Activity#onNewIntent(Intent)}. */
	public boolean onNewIntent(Intent intent) {
		// Without a running instance the intent is not forwarded and false is returned.
		if (mReactNativeHost != null && mReactNativeHost.hasInstance()) {
			getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
			return true;
		}
		return false;
	}

	/** Call this from {@link Activity#onWindowFocusChanged(boolean)}. */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (mReactNativeHost != null && mReactNativeHost.hasInstance()) {
			getReactNativeHost().getReactInstanceManager().onWindowFocusChange(hasFocus);
		}
	}

	/**
	 * Call this from {@link Activity#requestPermissions(String[], int)}.
	 */
	public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
		mPermissionListener = listener;
		getPlainActivity().requestPermissions(permissions, requestCode);
	}

	/**
	 * Call this from {@link Activity#onRequestPermissionsResult(int, String[], int[])}.
	 */
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// This only stores the result; the listener is called on the next onResume, and it is
		// cleared when it returns true.
		mPermissionsCallback = new Callback() {
			@Override
			public void invoke(Object... args) {
				if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
					mPermissionListener = null;
				}
			}
		};
	}

	protected Context getContext() {
		return Assertions.assertNotNull(mActivity);
	}

	protected Activity getPlainActivity() {
		return ((Activity) getContext());
	}
}
