package com.calnovan.common;

import timber.log.Timber;

/**
 * Timber tree planted in place of a logging tree so log calls stay in code but print nothing.
 */
public class ReleaseTree extends Timber.Tree {

    // Release builds drop all log output
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
    }
}
