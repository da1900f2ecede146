// Part of the stand-in for the Firebase Realtime Database (the Firebase SDK isn't served here):
// maps Java values to the plain data of the JSON tree and back, by the SDK's rules: properties
// come from public get/is getters and public fields (not @Exclude); the name is the getter's name
// without its prefix, with its leading run of capitals lower-cased (getID -> id); on read a
// setter (set + same name) or the field of a known property is used; unknown keys are logged
// unless the class has @IgnoreExtraProperties; numbers are converted to the target type; lists,
// maps with string keys and nested beans (also java.util.Date, by its getters and setters) nest.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converts values in both directions by recursion. serialize turns scalars, lists and string-keyed
 * maps into plain values and hands any other object to a Bean, which reads its getters and public
 * fields and passes each value back to serialize. convert dispatches on the target Type: it
 * unwraps generic lists, maps, wildcards and type variables, then deserializeToClass checks
 * scalars and enums. Anything else falls through to a Bean, which builds an instance with its
 * no-argument constructor and fills it through setters or fields. Each class's Bean is built once
 * by reflection and kept in a shared cache for later calls.
 */
final class BeanMapper {
    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private BeanMapper() {
    }

    // ---- Java value -> plain data (maps, lists, String, Long, Double, Boolean)

    static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) {
            return o;
        }
        if (o instanceof Integer || o instanceof Long) {
            return ((Number) o).longValue();
        }
        if (o instanceof Double || o instanceof Float) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Number) {
            throw new DatabaseException("Numbers of type " + o.getClass().getSimpleName()
                    + " are not supported, please use an int, long, float or double");
        }
        if (o instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        }
        if (o instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return result;
        }
        if (o instanceof Collection) {
            if (!(o instanceof List)) {
                throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) o) {
                result.add(serialize(item));
            }
            return result;
        }
        if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        return bean(o.getClass()).serialize(o);
    }

    // ---- plain data -> Java value

    @SuppressWarnings("unchecked")
    static <T> T convert(Object o, Class<T> type) {
        return (T) deserialize(o, type);
    }

    private static Object deserialize(Object o, Type type) {
        if (o == null) {
            return null;
        }
        if (type instanceof Class) {
            return deserializeToClass(o, (Class<?>) type);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            if (List.class.isAssignableFrom(raw)) {
                if (!(o instanceof List)) {
                    throw new DatabaseException("Expected a List while deserializing, but got a " + o.getClass());
                }
                List<Object> result = new ArrayList<>();
                for (Object item : (List<?>) o) {
                    result.add(deserialize(item, p.getActualTypeArguments()[0]));
                }
                return result;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!p.getActualTypeArguments()[0].equals(String.class)) {
                    throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type "
                            + p.getActualTypeArguments()[0]);
                }
                if (!(o instanceof Map)) {
                    throw new DatabaseException("Expected a Map while deserializing, but got a " + o.getClass());
                }
                Map<String, Object> result = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    result.put((String) entry.getKey(), deserialize(entry.getValue(), p.getActualTypeArguments()[1]));
                }
                return result;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                throw new DatabaseException("Collections are not supported, please use Lists instead");
            }
            return bean(raw).deserialize(o);
        }
        if (type instanceof WildcardType) {
            WildcardType w = (WildcardType) type;
            if (w.getLowerBounds().length > 0) {
                throw new DatabaseException("Generic lower-bounded wildcard types are not supported");
            }
            return deserialize(o, w.getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return deserialize(o, ((TypeVariable<?>) type).getBounds()[0]);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Generic Arrays are not supported, please use Lists instead");
        }
        throw new DatabaseException("Unknown type encountered: " + type);
    }

    private static Object deserializeToClass(Object o, Class<?> c) {
        if (c == String.class) {
            if (o instanceof String) {
                return o;
            }
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to String");
        }
        if (c == Boolean.class || c == boolean.class) {
            if (o instanceof Boolean) {
                return o;
            }
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to boolean");
        }
        if (c == Integer.class || c == int.class) {
            double d = number(o, "int").doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + d
                        + ". Did you mean to use a long or double instead of an int?");
            }
            return ((Number) o).intValue();
        }
        if (c == Long.class || c == long.class) {
            double d = number(o, "long").doubleValue();
            if (o instanceof Double && (d < Long.MIN_VALUE || d > Long.MAX_VALUE)) {
                throw new DatabaseException("Numeric value out of 64-bit long range: " + d
                        + ". Did you mean to use a double instead of a long?");
            }
            return ((Number) o).longValue();
        }
        if (c == Double.class || c == double.class) {
            return toDouble(o);
        }
        if (c == Float.class || c == float.class) {
            return toDouble(o).floatValue();
        }
        if (c == Short.class || c == short.class || c == Byte.class || c == byte.class
                || c == Character.class || c == char.class) {
            throw new DatabaseException("Deserializing values to " + c.getSimpleName() + " is not supported");
        }
        if (c.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (c.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + c.getName() + " has generic type parameters");
        }
        if (c == Object.class) {
            return o;
        }
        if (c.isEnum()) {
            if (!(o instanceof String)) {
                throw new DatabaseException("Expected a String while deserializing to enum " + c + " but got a " + o.getClass());
            }
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(o)) {
                    return constant;
                }
            }
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + o + "\"");
        }
        return bean(c).deserialize(o);
    }

    private static Number number(Object o, String target) {
        if (o instanceof Long || o instanceof Integer || o instanceof Double) {
            return (Number) o;
        }
        throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to " + target);
    }

    private static Double toDouble(Object o) {
        if (o instanceof Double) {
            return (Double) o;
        }
        if (o instanceof Long || o instanceof Integer) {
            long value = ((Number) o).longValue();
            double d = (double) value;
            if ((long) d != value) {
                throw new DatabaseException("Loss of precision while converting number to double: " + o
                        + ". Did you mean to use a 64-bit long instead?");
            }
            return d;
        }
        throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to double");
    }

    private static Bean bean(Class<?> c) {
        Bean b = BEANS.get(c);
        if (b == null) {
            b = new Bean(c);
            BEANS.put(c, b);
        }
        return b;
    }

    static String propertyName(String methodName) {
        String prefix = methodName.startsWith("get") || methodName.startsWith("set") ? methodName.substring(0, 3)
                : methodName.startsWith("is") ? "is" : "";
        char[] chars = methodName.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static void makeAccessible(AccessibleObject o) {
        if (!Modifier.isPublic(((Member) o).getModifiers()) || !Modifier.isPublic(((Member) o).getDeclaringClass().getModifiers())) {
            o.setAccessible(true);
        }
    }

    /** The properties of one bean class. */
    private static final class Bean {
        private final Class<?> clazz;
        private final Constructor<?> constructor;
        private final boolean ignoreExtra;
        /** lower-cased name -> name */
        private final Map<String, String> properties = new LinkedHashMap<>();
        private final Map<String, Method> getters = new HashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> clazz) {
            this.clazz = clazz;
            // Only @IgnoreExtraProperties is checked here. The SDK also honours
            // @ThrowOnExtraProperties, which makes an unknown key an error, but this stub ignores
            // that annotation, so unknown keys are only logged.
            this.ignoreExtra = clazz.isAnnotationPresent(IgnoreExtraProperties.class);
            Constructor<?> ctor;
            try {
                ctor = clazz.getDeclaredConstructor();
                makeAccessible(ctor);
            } catch (NoSuchMethodException e) {
                ctor = null;
            }
            this.constructor = ctor;

            for (Method m : clazz.getMethods()) {
                if (isGetter(m)) {
                    // The property name comes only from the method name. This stub does not read
                    // the SDK's @PropertyName annotation, which the SDK uses to give a getter,
                    // setter or field a different key in the tree.
                    String name = propertyName(m.getName());
                    addProperty(name);
                    makeAccessible(m);
                    if (getters.containsKey(name)) {
                        throw new DatabaseException("Found conflicting getters for name " + m.getName() + " on class " + clazz.getName());
                    }
                    getters.put(name, m);
                }
            }
            for (Field f : clazz.getFields()) {
                if (f.getDeclaringClass() != Object.class && !Modifier.isStatic(f.getModifiers())
                        && !Modifier.isTransient(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                    addProperty(f.getName());
                }
            }
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (!isSetter(m)) {
                        continue;
                    }
                    String name = propertyName(m.getName());
                    String known = properties.get(name.toLowerCase(Locale.US));
                    if (known == null) {
                        continue;
                    }
                    if (!known.equals(name)) {
                        throw new DatabaseException("Found setter on " + c.getName() + " with invalid case-sensitive name: " + m.getName());
                    }
                    Method existing = setters.get(name);
                    if (existing == null) {
                        makeAccessible(m);
                        setters.put(name, m);
                    } else if (!Arrays.equals(existing.getParameterTypes(), m.getParameterTypes())) {
                        throw new DatabaseException("Found conflicting setters with name: " + m.getName() + " (conflicts with "
                                + existing.getName() + " defined on " + existing.getDeclaringClass().getName() + ")");
                    }
                }
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    String name = f.getName();
                    if (properties.containsKey(name.toLowerCase(Locale.US)) && !fields.containsKey(name)) {
                        makeAccessible(f);
                        fields.put(name, f);
                    }
                }
            }
        }

        private static boolean isGetter(Method m) {
            return (m.getName().startsWith("get") || m.getName().startsWith("is"))
                    && m.getDeclaringClass() != Object.class
                    && Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers())
                    && m.getReturnType() != void.class && m.getParameterTypes().length == 0
                    && !m.isBridge() && !m.isAnnotationPresent(Exclude.class);
        }

        private static boolean isSetter(Method m) {
            return m.getName().startsWith("set") && !Modifier.isStatic(m.getModifiers())
                    && m.getReturnType() == void.class && m.getParameterTypes().length == 1
                    && !m.isBridge() && !m.isAnnotationPresent(Exclude.class);
        }

        private void addProperty(String name) {
            String old = properties.put(name.toLowerCase(Locale.US), name);
            if (old != null && !old.equals(name)) {
                throw new DatabaseException("Found two getters or fields with conflicting case sensitivity for property: "
                        + name.toLowerCase(Locale.US));
            }
        }

        Map<String, Object> serialize(Object o) {
            Map<String, Object> result = new LinkedHashMap<>();
            try {
                for (String name : properties.values()) {
                    Object value;
                    if (getters.containsKey(name)) {
                        value = getters.get(name).invoke(o);
                    } else {
                        Field f = fields.get(name);
                        if (f == null) {
                            throw new IllegalStateException("Bean property without getter or field: " + name);
                        }
                        value = f.get(o);
                    }
                    result.put(name, BeanMapper.serialize(value));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to read a property of " + clazz.getName(), e);
            }
            return result;
        }

        Object deserialize(Object o) {
            if (!(o instanceof Map)) {
                throw new DatabaseException("Can't convert object of type " + o.getClass().getName() + " to type " + clazz.getName());
            }
            if (constructor == null) {
                throw new DatabaseException("Class " + clazz.getName() + " does not define a no-argument constructor.");
            }
            try {
                Object instance = constructor.newInstance();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    String name = (String) entry.getKey();
                    if (setters.containsKey(name)) {
                        Method setter = setters.get(name);
                        setter.invoke(instance, BeanMapper.deserialize(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    } else if (fields.containsKey(name)) {
                        Field f = fields.get(name);
                        f.set(instance, BeanMapper.deserialize(entry.getValue(), f.getGenericType()));
                    } else if (!ignoreExtra) {
                        String message = "No setter/field for " + name + " found on class " + clazz.getName();
                        if (properties.containsKey(name.toLowerCase(Locale.US))) {
                            message += " (fields/setters are case sensitive!)";
                        }
                        Log.w("ClassMapper", message);
                    }
                }
                return instance;
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to set a property of " + clazz.getName(), e);
            }
        }
    }
}
