package com.cmcm.ad.ui.factory;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.engine.ad.view.AdRenderer;

/**
 * DefaultViewFactory may return convertView itself, rebound to adItem, instead of a new view when
 * the classes match.
 */
public interface ViewFactory {
    /**
     * 根据传入的类型来创建不同的AD view
     * @param context ui上下文
     * @param adItem AD item
     * @param displayStatus 显示状态监听器
     * @param convertView 可复用的 view
     * @return 创建好的 AD view，无法创建时为 null
     */
    AdRenderer createView(Context context, AdItem adItem, AdDisplayStatus displayStatus, View convertView);
}
