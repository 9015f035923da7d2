/*
 * Declares an empty concrete base class, which TaskExtraBean extends.
 */
package com.syrevan.com.zenvovik.data.bean.base;

public class BaseBean {
}
