// Stand-in for React Native's com.facebook.react.bridge.NativeModule.
package com.facebook.react.bridge;

/** A Java module registered with a React context under {@link #getName()}. */
public interface NativeModule {

    String getName();

    /** Whether this module may replace an earlier module registered under the same name. */
    boolean canOverrideExistingModule();
}
