/*
 * Base for ad templates that take an ad item through bind, report ready or failed to a view
 * listener, and forward component events to an operator listener. notifyError, notifyReady and
 * dispatchEvent can be called from any thread, because each posts its callback to the main looper.
 * The lifecycle, click and onBindData hooks do nothing here and are overridden by subclasses.
 */
package com.cmcm.ad.ui.endcard;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdOperatorListener;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.ui.view.callback.AdViewListener;

/**
 * @Description: 广告模板基类
 */
public class AdTemplate {

    /**
     * 广告事件回调
     */
    public AdOperatorListener eventListener;

    /**
     * Set by bind; while it is null, notifyError and notifyReady drop their calls.
     */
    AdViewListener viewListener;

    protected AdRenderer container;

    /**
     * Bound to the main looper so that callbacks raised on background loader threads reach
     * listeners on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 模板类绑定数据
     *
     * @param data 广告实体类
     */
    public void bind(AdItem data, AdViewListener viewListener) {
        // Subclasses call this first, so errors raised later in their own bind already have a
        // listener to reach.
        this.viewListener = viewListener;
    }

    public void setAdWidget(AdRenderer widget) {
        this.container = widget;
    }

    /**
     * 模板加载错误
     *
     * @param error 错误代码
     */
    protected final void notifyError(final int error) {
        if (viewListener == null) {
            return;
        }

        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                viewListener.onFailed(error);
            }
        });
    }

    /**
     * 加载完成
     */
    protected final void notifyReady() {
        if (viewListener == null) {
            return;
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                viewListener.onPrepared();
            }
        });
    }

    /**
     * 触发组件事件
     *
     * @param eventType 组件事件类型
     */
    protected final void dispatchEvent(final int eventType) {
        if (eventListener == null) {
            return;
        }
        // eventListener is a public field assigned from outside; each event is passed on with a
        // null second argument.
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                eventListener.onOperate(eventType, null);
            }
        });
    }

    public void onResume() {
    }

    /**
     * 暂停
     */
    public void onPause() {
    }

    /**
     * 销毁
     */
    public void onDestroy() {
    }

    /**
     * 点击事件
     */
    public void onClick(View view) {
    }

    public void onBindData(AdItem data) {
    }
}
