/*
 * Stand-in for React Native's Android bridge (com.facebook.react): React Native needs a JS engine and
 * native libraries that no served package brings to a JVM. Only the members the module calls.
 */
package com.facebook.react.bridge;

/** An array built in native code to be sent to JS. */
public interface WritableArray extends ReadableArray {
    void pushMap(ReadableMap value);

    void pushNull();
}
