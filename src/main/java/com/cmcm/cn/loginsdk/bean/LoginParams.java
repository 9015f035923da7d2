/*
 * Holds three public string fields as a plain mutable value with no behavior.
 */
package com.cmcm.cn.loginsdk.bean;

public final class LoginParams {
    public String first;
    public String second;
    public String third;

}
