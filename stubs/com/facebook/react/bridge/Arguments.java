/*
 * Stand-in for React Native's Android bridge (com.facebook.react): React Native needs a JS engine and
 * native libraries that no served package brings to a JVM. Only the members the module calls.
 */
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** Makes the maps and arrays that go to JS: plain Java collections whose toString reads as JSON. */
public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    private static class JavaOnlyMap extends LinkedHashMap<String, Object> implements WritableMap {
        @Override
        public boolean isNull(String name) {
            return get(name) == null;
        }

        @Override
        public HashMap<String, Object> toHashMap() {
            return new HashMap<>(this);
        }

        @Override
        public void putString(String key, String value) {
            put(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            put(key, value);
        }

        @Override
        public void putArray(String key, WritableArray value) {
            put(key, value);
        }

        @Override
        public void putMap(String key, ReadableMap value) {
            put(key, value);
        }

        @Override
        public String toString() {
            return new JSONObject(this).toString();
        }
    }

    private static class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
        @Override
        public void pushMap(ReadableMap value) {
            add(value);
        }

        @Override
        public void pushNull() {
            add(null);
        }

        @Override
        public String toString() {
            return new JSONArray(this).toString();
        }
    }
}
