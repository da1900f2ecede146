package com.melrerix.wabeandroid.helper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

public class utility {

    // keeps the first element for each key, for stream().filter(...)
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> seen.add(keyExtractor.apply(t));
    }

    // value, or fallback when value is null
    public static String coalesce(String value, String fallback) {
        return value != null ? value : fallback;
    }
}
