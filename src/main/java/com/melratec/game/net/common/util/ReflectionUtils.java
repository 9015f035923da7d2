package com.melratec.game.net.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Field access by name (searching the superclasses too) and generic type helpers.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static Object getField(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        return findField(target.getClass(), name).get(target);
    }

    public static void setField(Object target, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        findField(target.getClass(), name).set(target, value);
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * The index-th type argument; a wildcard gives its upper bound.
     */
    public static Type getTypeArgument(int index, ParameterizedType type) {
        Type argument = type.getActualTypeArguments()[index];
        if (argument instanceof WildcardType) {
            return ((WildcardType) argument).getUpperBounds()[0];
        }
        return argument;
    }

    public static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Type component = ((GenericArrayType) type).getGenericComponentType();
            return Array.newInstance(getRawType(component), 0).getClass();
        }
        if (type instanceof TypeVariable || type instanceof WildcardType) {
            return Object.class;
        }
        throw new IllegalArgumentException("Unexpected type " + type);
    }
}
