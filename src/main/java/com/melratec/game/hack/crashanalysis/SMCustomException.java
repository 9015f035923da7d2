/*
 * Checked exception holding a cause and a detail message; the constructor takes the cause first.
 */
package com.melratec.game.hack.crashanalysis;

/**
 * Custom exception class
 */
public class SMCustomException extends Exception {

    public SMCustomException(Throwable cause, String detailMessage) {
        super(detailMessage, cause);
    }
}
