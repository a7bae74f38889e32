/*
 * Receives bundle paths: the first load, then a reload after a forced update.
 */
package com.calnovan.ui.viewmodels;

public interface ViewModelCallback {
	void onLoadJsBundle (String path);
	void onReloadJsBundle (String path);
}
