package com.tellenor.common;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a new object of a class from a JSON object: each non-static field takes the value of the
 * key with the field's name (String fields take any value as text; missing or null keys are
 * skipped).
 */
public class JsonParser {

    public static <T> T parseData(String json, Class<T> cls) throws Exception {
        JSONObject object = new JSONObject(json);
        T data = cls.getDeclaredConstructor().newInstance();
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || object.isNull(field.getName())) {
                continue;
            }
            Object value = object.get(field.getName());
            field.setAccessible(true);
            field.set(data, field.getType() == String.class ? String.valueOf(value) : value);
        }
        return data;
    }
}
