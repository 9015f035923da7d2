package com.melratec.game.main.data;

import com.melratec.game.main.page.main.adapter.bean.HomeCardBean;

import java.util.Map;

/**
 * Card信息回调
 */
public interface CardsCallback {
    /**
     * 当获取到card信息的时候
     * @param cards 完整的card列表，可能为空
     */
    void onCardsLoaded(Map<String, HomeCardBean> cards);
}
