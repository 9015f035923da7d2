/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.syrevan.com.zenvovik.data.bean.base;

public abstract class AbstractBaseBean {
}
