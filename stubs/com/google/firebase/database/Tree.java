// Part of the stand-in for the Firebase Realtime Database (the Firebase SDK isn't served here):
// the JSON tree. A node is a String, Long, Double, Boolean or a sorted map of children; a map is
// never changed once built (a write copies the maps along its path), so snapshots can share them.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Tree {
    /** Keys that are 32-bit integers first, in numeric order, then the other keys in string order. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    private Tree() {
    }

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11 || !key.matches("-?(0|[1-9][0-9]*)") || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            node = children(node).get(segment);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /** The tree with value (already a node, or null to delete) at path; empty maps vanish. */
    static Object set(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        Object child = set(copy.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            copy.remove(path.get(index));
        } else {
            copy.put(path.get(index), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** A node from plain data (maps, lists, strings, numbers, booleans); null when nothing is left. */
    static Object fromPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long) {
            return value;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15 && !(d == 0 && 1 / d < 0)) {
                return (long) d;
            }
            return d;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = fromPlain(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = fromPlain(list.get(i));
                if (child != null) {
                    map.put(Integer.toString(i), child);
                }
            }
        } else {
            throw new DatabaseException("Unsupported value in tree: " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    /** Plain data of a node, as the SDK gives it: a map whose keys are mostly the indexes 0..n becomes a list. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = children(node);
        int max = -1;
        boolean arrayLike = true;
        for (String key : children.keySet()) {
            Integer index = intKey(key);
            if (index == null || index < 0) {
                arrayLike = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (arrayLike && max < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }
}
