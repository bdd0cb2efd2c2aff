/*
 * Stand-in for React Native's Android bridge (com.facebook.react): React Native needs a JS engine and
 * native libraries that no served package brings to a JVM. Only the members the module calls.
 */
package com.facebook.react.uimanager;

/** Base of native views offered to JS; this module offers none. */
public abstract class ViewManager {
}
