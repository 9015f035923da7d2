/*
 * Calls a no-argument method on an object by reflection, including non-public ones, and ignores
 * every failure.
 */
package com.cmcm.ad.webview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ReflectInvoker {

    private final Object target;
    private List<Object> args;
    private List<Class<?>> paramTypes;
    private final String methodName;
    private Class<?> targetClass;
    private boolean isStatic;
    private boolean accessible;

    private ReflectInvoker(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
        paramTypes = new ArrayList<Class<?>>();
        args = new ArrayList<Object>();
        targetClass = target != null ? target.getClass() : null;
    }

    /**
     * paramTypes and args start empty and isStatic stays false, so this looks up a no-argument
     * method and calls it on target; for a BaseWebView and "onPause", the search finds nothing on
     * BaseWebView and takes the onPause declared on WebView. A null target, a missing method or a
     * throwing method all end silently.
     */
    public static void invoke(final Object target, final String methodName) {
        try {
            ReflectInvoker rf = new ReflectInvoker(target, methodName);
            rf.accessible = true;
            Class<?>[] argTypes = new Class<?>[rf.paramTypes.size()];
            argTypes = rf.paramTypes.toArray(argTypes);
            Method method = findMethod(rf.targetClass, rf.methodName, argTypes);
            if (rf.accessible) {
                method.setAccessible(true);
            }
            Object[] objects = rf.args.toArray();
            if (rf.isStatic) {
                method.invoke(null, objects);
            } else {
                method.invoke(rf.target, objects);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * getDeclaredMethod sees only one class's own methods, so the loop climbs the superclass chain
     * until it runs past Object and then throws.
     */
    private static Method findMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) throws NoSuchMethodException {
        while (clazz != null) {
            try {
                return clazz.getDeclaredMethod(methodName, paramTypes); 
            }catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }
}
