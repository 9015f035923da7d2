/*
 * Receives the full pk list each time a sync reply is parsed.
 */
package com.melratec.game.main.page.main.adapter.pk;

import com.melratec.game.main.page.main.adapter.bean.PKBeans;

import java.util.List;

/**
 * pk数据监听者.<br/>
 */
public interface PkDataObserver {

    void onPKDataChanged(final List<PKBeans.PKBean> beans);

}
