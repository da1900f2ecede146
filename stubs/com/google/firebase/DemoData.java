// Stand-in support for the Firebase SDK (not served here): loads the one demo data file that the
// database, auth and storage stand-ins start from. The system property "firebase.demoData" names
// the file (default stubs/demo-data.json, relative to the working directory). The file holds
// "accounts" (uid, email, password), "defaultDatabase" (URL of getInstance()) and "databases"
// (one JSON tree per database URL). The stand-ins' state (database trees, signed-in user) lives as
// long as the app's Application object, as the SDK's lives as long as the app's process: a new
// Application (e.g. the next Robolectric test) starts again from the demo data.
package com.google.firebase;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DemoData {
    public static final String PROPERTY = "firebase.demoData";
    public static final String DEFAULT_PATH = "stubs/demo-data.json";

    private static Map<String, Object> data;
    private static String loadedPath;

    private DemoData() {
    }

    /** The parsed demo file as plain maps, lists, strings, booleans, Long and Double; empty if there is none. */
    public static synchronized Map<String, Object> get() {
        String path = System.getProperty(PROPERTY, DEFAULT_PATH);
        if (data == null || !path.equals(loadedPath)) {
            data = new LinkedHashMap<>();
            loadedPath = path;
            File file = new File(path);
            if (file.isFile()) {
                try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                    Object parsed = toPlain(JsonParser.parseReader(reader));
                    if (parsed instanceof Map) {
                        data.putAll(castMap(parsed));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("demo data " + file + " could not be read", e);
                }
            }
        }
        return data;
    }

    /** The running app's Application, or null outside an app. */
    public static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static Object toPlain(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                map.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) e) {
                list.add(toPlain(item));
            }
            return list;
        }
        JsonPrimitive p = (JsonPrimitive) e;
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            String s = p.getAsString();
            if (s.contains(".") || s.contains("e") || s.contains("E")) {
                return p.getAsDouble();
            }
            return p.getAsLong();
        }
        return p.getAsString();
    }
}
