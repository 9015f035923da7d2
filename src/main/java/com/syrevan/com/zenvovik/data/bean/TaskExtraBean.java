/*
 * Holds three public string fields on top of BaseBean, with no logic.
 */
package com.syrevan.com.zenvovik.data.bean;

import com.syrevan.com.zenvovik.data.bean.base.BaseBean;

public final class TaskExtraBean extends BaseBean {
    public String primary;
    public String secondary;
    public String tertiary;
}
