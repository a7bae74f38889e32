// Stand-in for React Native's com.facebook.react.bridge.ReadableMap: a map of JS values.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    boolean hasKey(String name);

    /** True when the key is missing or holds null. */
    boolean isNull(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    /** Null when the key is missing or holds null. */
    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    /** The entries as plain Java values; nested maps and arrays become HashMap and ArrayList. */
    HashMap<String, Object> toHashMap();
}
