/*
 * Stand-in for React Native's Android bridge (com.facebook.react): React Native needs a JS engine and
 * native libraries that no served package brings to a JVM. Only the members the module calls.
 */
package com.facebook.react.bridge;

/** A JS function handed to a native method; each call passes its arguments back to JS. */
public interface Callback {
    void invoke(Object... args);
}
