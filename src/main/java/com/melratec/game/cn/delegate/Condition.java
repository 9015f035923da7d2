/*
 * Single boolean test, stored by CoreManager in its condition field.
 */
package com.melratec.game.cn.delegate;

/**
 * <p>
 *
 * 状态管理状态
 * 
 */
public interface Condition {
    boolean check();
}
