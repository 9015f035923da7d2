/*
 * Callback interface with a single no-argument, no-result run method.
 */
package com.syrevan.com.zenvovik.logic.model;

/**
 * 方法回调
 */
public interface Callback2 {
    void run();
}
