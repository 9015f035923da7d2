/*
 * Wraps one mutable string value, set through the constructor or directly.
 */
package com.cmcm.cn.loginsdk;

public final class Token {
    public String value;

    public Token(String value) {
        this.value = value;
    }
}
