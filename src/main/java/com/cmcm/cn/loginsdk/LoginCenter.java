/*
 * Exposes a static StringSupplier slot: getInstance returns whatever was stored there, printing a
 * stack trace when it is empty, and getValue forwards to the stored supplier.
 */
package com.cmcm.cn.loginsdk;

public final class LoginCenter implements StringSupplier {

    public static StringSupplier instance;

    public static StringSupplier getInstance() {
        if (instance == null) {
            try {
                throw new Exception("login center library not init !");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    @Override
    public String getValue() {
        return instance.getValue();
    }
}
