// Stand-in for React Native's com.facebook.react.bridge.Arguments: creates plain Java-backed maps and
// arrays.
package com.facebook.react.bridge;

/**
 * Only createMap and createArray exist; React Native's Arguments also offers fromBundle and
 * toBundle.
 */
public final class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new PlainWritableMap();
    }

    public static WritableArray createArray() {
        return new PlainWritableArray();
    }

    /** The ReadableType of a stored value. */
    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof ReadableMap) return ReadableType.Map;
        if (value instanceof ReadableArray) return ReadableType.Array;
        throw new IllegalStateException("Not a JS value: " + value.getClass().getName());
    }
}
