/*
 * Single-method check reporting whether some condition is ready.
 */
package com.cmcm.ad.engine.ad.load;

/**
 * 条件判断类
 */
public interface Condition {
    boolean isReady();
}
