/*
 * Process-wide in-memory store with three independent maps, keyed by an object's runtime class, by
 * an int or by a string. push stores a value, get reads it, and pop reads and removes it. Each map
 * is created by the first push of its key kind, so get and pop for a kind need at least one
 * earlier push of that kind.
 */
package com.cyleto.mobile.weather.radar.widget.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {

    private static DataCache instance;
    private Map<Integer, Object> intKeyDataMap;
    private Map<String, Object> stringKeyDataMap;

    private Map<Class<?>, Object> dataMap;

    /**
     * Creates the single instance on first call, taking the class lock only while it is still
     * null.
     */
    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    public Map<String, Object> getStringKeyDataMap() {
        return stringKeyDataMap;
    }

    /**
     * Keyed by data.getClass(), so a subclass instance is stored under its own class rather than a
     * parent's, and a second push of the same class replaces the first; null data throws.
     */
    public <T> void push(T data) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        dataMap.put(data.getClass(), data);
    }

    /**
     * Returns null when nothing is stored for the class; removal happens either way.
     */
    public <T> T pop(Class clazz) {
        Object data = dataMap.get(clazz);
        dataMap.remove(clazz);
        return (T) data;
    }

    public <T> T get(Class clazz) {
        return (T) dataMap.get(clazz);
    }

    public <T> void push(int key, T data) {
        if (intKeyDataMap == null) {
            intKeyDataMap = new HashMap<>();
        }
        intKeyDataMap.put(key, data);
    }

    public <T> T pop(int key) {
        Object data = intKeyDataMap.get(key);
        intKeyDataMap.remove(key);
        return (T) data;
    }

    public <T> T get(int key) {
        return (T) intKeyDataMap.get(key);
    }

    /**
     * Keyed by string; the same lazy creation applies, so getStringKeyDataMap may return null.
     */
    public <T> void push(String key, T data) {
        if (stringKeyDataMap == null) {
            stringKeyDataMap = new HashMap<>();
        }
        stringKeyDataMap.put(key, data);
    }

    public <T> T pop(String key) {
        Object data = stringKeyDataMap.get(key);
        stringKeyDataMap.remove(key);
        return (T) data;
    }

    public <T> T get(String key) {
        return (T) stringKeyDataMap.get(key);
    }
}
