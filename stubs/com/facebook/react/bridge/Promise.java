// Stand-in for React Native's com.facebook.react.bridge.Promise (the forms the app calls).
package com.facebook.react.bridge;

/** The JS side's pending result of a native module call. */
public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);
}
