/*
 * Declares static native methods whose bodies live in a native library. Each takes strings, ints
 * or byte arrays and returns a byte array.
 */
package com.cmcm.cn.loginsdk.infoc.jni;

// The class name is bound by the native library, so it must not change.
public class i {

    /**
     * JNI resolves each method by package, class, method name and parameter types, so renaming any
     * of them or changing a signature breaks the binding.
     */
    public static native byte[] a(String first, String second, String third, String fourth, int number,
                                  String fifth);

    public static native byte[] b1(String text);

    public static native byte[] b2(int first, int second, String text, String extra);

    public static native byte[] b3(int first, int second, String text, String extra);

    public static native byte[] c(String first, String second, String third);

    public static native byte[] c1(byte[] bytes, int value, byte[] otherBytes, int otherValue);

    public static native byte[] c2(byte[] bytes, int value, byte[] otherBytes, int otherValue, int[] values);

    public static native byte[] d(byte[] bytes, int first, int second, int third);

}
