/*
 * Abstract holder with a code, label and value, where setValue keeps the replaced value in
 * previousValue.
 */
package com.melratec.game.main.page.main.adapter.bean;

public abstract class TypedBean {
    public int code;
    public String label;
    public Object value;
    public Object previousValue;

    public final void setValue(Object data){
        previousValue = value;
        value=data;
    }

    public abstract int getType();
}
