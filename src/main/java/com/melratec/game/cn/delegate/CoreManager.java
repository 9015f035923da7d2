/*
 * Eager singleton holding one public, mutable Condition slot that stays null until a caller
 * assigns it.
 */
package com.melratec.game.cn.delegate;

/**
 * <p>
 * 
 * 状态管理类
 * 
 */
public final class CoreManager {
    private static final CoreManager instance = new CoreManager();

    public static CoreManager getInstance() {
        return instance;
    }

    public Condition condition;

    private CoreManager() {
    }
}
