/*
 * Stand-in for React Native's Android bridge (com.facebook.react): React Native needs a JS engine and
 * native libraries that no served package brings to a JVM. Only the members the module calls.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** What a library hands the host: the native modules and views it brings. */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
