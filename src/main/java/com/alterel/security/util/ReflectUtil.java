package com.alterel.security.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on a named class, through one of its instances (or statically with a null target).
 * Every failure comes out as ReflectException.
 */
public final class ReflectUtil {

    private final Class<?> type;
    private final Object target;

    private ReflectUtil(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static ReflectUtil on(String className, Object target) {
        try {
            return new ReflectUtil(Class.forName(className), target);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Value of the named field, declared by the class or one of its superclasses.
     */
    public Object field(String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new ReflectException(e);
            }
        }
        throw new ReflectException(new NoSuchFieldException(name));
    }

    /**
     * Calls the named method whose parameter count matches args.
     */
    public Object invoke(String name, Object[] args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (Exception e) {
                        throw new ReflectException(e);
                    }
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(name));
    }

    /**
     * Calls the named method that takes one argument of the given type.
     */
    public Object invokeWithArg(String name, Class<?> argType, Object arg) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, argType);
                method.setAccessible(true);
                return method.invoke(target, arg);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new ReflectException(e);
            }
        }
        throw new ReflectException(new NoSuchMethodException(name));
    }

    public static final class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
