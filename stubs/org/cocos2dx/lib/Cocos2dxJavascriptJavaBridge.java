/*
 * Stand-in for the Cocos2d-x JS <-> Java bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge).
 * There is no JS engine: evalString keeps the scripts Java sends to the game (the last ones are
 * readable), and callStaticMethod is the way in from the game's side, as a game script's
 * jsb.reflection.callStaticMethod(className, methodName, ...) would reach a static Java method.
 */
package org.cocos2dx.lib;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String value) {
        synchronized (evaluated) {
            evaluated.add(value);
        }
        return 1;
    }

    /** The scripts evaluated so far, oldest first. */
    public static List<String> getEvaluatedScripts() {
        synchronized (evaluated) {
            return new ArrayList<>(evaluated);
        }
    }

    /**
     * Calls the public static method methodName of className whose parameter count matches args,
     * with the arguments converted the way the engine converts JS values (numbers to int/float,
     * booleans, strings).
     */
    public static Object callStaticMethod(String className, String methodName, Object... args) throws Exception {
        Class<?> cls = Class.forName(className.replace('/', '.'));
        int count = args == null ? 0 : args.length;
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == count
                    && java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                Class<?>[] types = method.getParameterTypes();
                Object[] converted = new Object[count];
                for (int i = 0; i < count; i++) {
                    converted[i] = convert(args[i], types[i]);
                }
                return method.invoke(null, converted);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + count + " arguments");
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == String.class) {
                return String.valueOf(number);
            }
        }
        return value;
    }
}
