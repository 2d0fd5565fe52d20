/*
 * Stand-in for the Realtime Database's snapshot of one path's value. getValue(Class) gives strings,
 * booleans and numbers as they are, and fills a bean through its setters, by property name.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(value, valueType));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        if (type == boolean.class) {
            type = Boolean.class;
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (value instanceof Map && type == List.class) {
            return new ArrayList<>(((Map<?, ?>) value).values());
        }
        if (value instanceof Map) {
            return toBean((Map<?, ?>) value, type);
        }
        throw new DatabaseException("Failed to convert a value of type " + value.getClass().getName()
                + " to " + type.getName());
    }

    private static Object toBean(Map<?, ?> properties, Class<?> type) {
        try {
            Object bean = type.getConstructor().newInstance();
            // Only public setters are used to fill the bean in this stub; the real database mapper
            // also fills public fields.
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterCount() == 1) {
                    String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    Object propertyValue = properties.get(property);
                    if (propertyValue != null) {
                        method.invoke(bean, convert(propertyValue, method.getParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not fill " + type.getName() + ": " + e);
        }
    }
}
