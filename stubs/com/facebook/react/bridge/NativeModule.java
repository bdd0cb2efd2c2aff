/*
 * Stand-in for React Native's Android bridge (com.facebook.react): React Native needs a JS engine and
 * native libraries that no served package brings to a JVM. Only the members the module calls.
 */
package com.facebook.react.bridge;

/** A module that the host creates and makes callable from JS. */
public interface NativeModule {
    String getName();

    void initialize();

    void onCatalystInstanceDestroy();
}
