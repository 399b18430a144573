package com.branerix.pim.synchronizer.utils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Reversing of mapping tables.
 */
public final class MapUtils {

    private MapUtils() {
        // not instantiable
    }

    /**
     * @param map a map
     * @return a map from the values of map to their keys; of keys sharing a value, one is kept
     */
    public static <K, V> Map<V, K> reverseMap(Map<K, V> map) {
        Map<V, K> reversed = new HashMap<V, K>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            reversed.put(entry.getValue(), entry.getKey());
        }
        return reversed;
    }

    /**
     * @param map a map with enum values
     * @param valueType the enum class of the values
     * @return an {@link EnumMap} from the values of map to their keys; of keys sharing a value, one is kept
     */
    public static <K, V extends Enum<V>> EnumMap<V, K> reverseEnumMap(Map<K, V> map, Class<V> valueType) {
        EnumMap<V, K> reversed = new EnumMap<V, K>(valueType);
        for (Map.Entry<K, V> entry : map.entrySet()) {
            reversed.put(entry.getValue(), entry.getKey());
        }
        return reversed;
    }
}
