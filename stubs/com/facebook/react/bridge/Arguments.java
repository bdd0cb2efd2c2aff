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
import java.util.List;
import java.util.Map;

/** Makes the maps and arrays that go to JS: plain Java collections whose toString reads as JSON. */
public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    /** A map for JS made from plain Java values; nested maps and lists become maps and arrays. */
    public static WritableMap makeNativeMap(Map<String, Object> objects) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            map.put(entry.getKey(), toJs(entry.getValue()));
        }
        return map;
    }

    public static WritableArray makeNativeArray(List<?> objects) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (Object value : objects) {
            array.add(toJs(value));
        }
        return array;
    }

    /** What the bridge does with the arguments of a callback: a type JS can't take is refused. */
    public static WritableArray fromJavaArgs(Object[] args) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (Object arg : args) {
            array.add(checked(arg));
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private static Object toJs(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        return value instanceof List ? makeNativeArray((List<?>) value) : checked(value);
    }

    private static Object checked(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Double
                || value instanceof Float || value instanceof String || value instanceof ReadableMap || value instanceof ReadableArray) {
            return value;
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass());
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
        public ArrayList<Object> toArrayList() {
            return new ArrayList<>(this);
        }

        @Override
        public String toString() {
            return new JSONArray(this).toString();
        }
    }
}
