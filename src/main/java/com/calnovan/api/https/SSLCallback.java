/*
 * Callback with a single success notification that takes no arguments.
 */
package com.calnovan.api.https;

public interface SSLCallback {
    public void onSuccess();
}
