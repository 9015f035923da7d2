package com.syrevan.com.zenvovik.data;

/**
 * The input row of the task list (its title).
 */
public class InputItem {

    public String title;
}
