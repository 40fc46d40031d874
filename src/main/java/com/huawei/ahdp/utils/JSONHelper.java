/*
 * Converts between JSON text and plain objects by reflection through org.json. parseObject creates
 * the bean through toBean, which walks the class and its superclasses and fills each field through
 * convert. convert handles numbers, booleans, strings and lists itself and recurses into toBean
 * for any other type. toJSON goes the other way through toValue, which recurses into lists and
 * writes only simple field types.
 */
package com.huawei.ahdp.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps JSON text onto beans and back: each key goes to the field of the same name, in the class
 * or its superclasses. Lists take their element type from the field's generic type.
 */
public final class JSONHelper {

    /**
     * Returns null for null or empty text; text that is not a JSON object throws JSONException.
     * Keys without a field are skipped.
     */
    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return toBean(new JSONObject(json), clazz);
    }

    /**
     * A list gives a JSON array, any other object a JSON object of its String, number and boolean
     * fields (so an app's icon Bitmap is left out); nulls are left out.
     */
    public static String toJSON(Object object) throws JSONException {
        return toValue(object).toString();
    }

    private static <T> T toBean(JSONObject json, Class<T> clazz) throws JSONException {
        T bean;
        try {
            // The class needs a no-argument constructor reachable from here; an abstract class, an
            // interface or a class without one ends in JSONException.
            bean = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JSONException("cannot create " + clazz.getName() + ": " + e);
        }
        for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields, absent keys and JSON nulls leave the field at its initial value,
                // such as a field initialised to -1.
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())
                        || json.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(bean, convert(json.get(field.getName()), field.getType(), field.getGenericType()));
                } catch (IllegalAccessException | IllegalArgumentException | ClassCastException e) {
                    throw new JSONException("cannot set " + field.getName() + ": " + e);
                }
            }
        }
        return bean;
    }

    private static Object convert(Object value, Class<?> type, Type genericType) throws JSONException {
        if (type == int.class || type == Integer.class) {
            // Numbers are truncated, so 3.7 becomes 3; strings are trimmed and parsed, so " 42 "
            // gives 42.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only a Boolean, "true" in any case, or exactly "1" yields true. The number 1 prints
            // as "1" and counts, but 1.0 and "yes" give false.
            return value instanceof Boolean ? value : Boolean.valueOf("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
        }
        if (type == String.class) {
            // Any value becomes its text, so a nested object or array is kept as its JSON string.
            return value.toString();
        }
        if (List.class.isAssignableFrom(type)) {
            // The value must be a JSONArray and the field must declare a plain element class such
            // as List<GroupHeader>. A raw List or a nested generic fails a cast, which is reported
            // as the field's JSONException.
            JSONArray array = (JSONArray) value;
            Type item = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                // Null elements stay null; every other element is converted by the same rules as a
                // field.
                list.add(array.isNull(i) ? null : convert(array.get(i), (Class<?>) item, item));
            }
            return list;
        }
        // Every other field type, float and double included, is treated as a nested bean, so its
        // value must be a JSON object.
        return toBean((JSONObject) value, type);
    }

    private static Object toValue(Object object) throws JSONException {
        if (object instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) object) {
                // Each element is itself turned into an object or array, so a list should hold
                // beans or lists.
                array.put(toValue(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                if (Modifier.isStatic(field.getModifiers())
                        || !(type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // Fields are written subclass first, so a superclass field with the same name
                    // overwrites the earlier key.
                    json.put(field.getName(), field.get(object));
                } catch (IllegalAccessException e) {
                    throw new JSONException("cannot read " + field.getName() + ": " + e);
                }
            }
        }
        return json;
    }
}
