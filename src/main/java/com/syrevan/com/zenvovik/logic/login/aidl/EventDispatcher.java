/*
 * Delivers integer-keyed events to registered listeners through one shared instance. There are
 * twelve fixed slots indexed by event kind, each a DeferredRemovalList. Listeners in slot 0
 * receive every event, then those registered for the specific kind. Dispatch locks each slot so
 * that unregister() during a callback only nulls the entry, and the list is compacted after the
 * last dispatch ends.
 */
package com.syrevan.com.zenvovik.logic.login.aidl;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * 事件分发类
 */
public final class EventDispatcher {
    /**
     * 账号切换或登录
     */
    public static final int EVENT_LOGIN = 0x07;
    /**
     * 账号退出或登出
     */
    public static final int EVENT_LOGOUT = 0x08;

    /**
     * 所有监听者
     */
    private ArrayList<DeferredRemovalList<EventListener>> listeners;

    private static EventDispatcher instance;

    /**
     * 单例模式
     *
     * @return EventDispatcher
     */
    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * 构造函数初始化各种数据类型集合
     */
    private EventDispatcher() {
        // Twelve slots are created up front, so any kind from 0 to 11 is valid. register,
        // unregister and notifyListeners with 12 or more throw IndexOutOfBoundsException from
        // ArrayList.get.
        listeners = new ArrayList<>(12);
        for (int i = 0; i < 12; i++) {
            DeferredRemovalList<EventListener> list = new DeferredRemovalList<>();
            listeners.add(list);
        }
    }

    /**
     * 注册监听者
     *
     * @param kind     事件分类
     * @param listener 监听者
     */
    public final void register(int kind, EventListener listener) {
        // Duplicates are not checked; registering the same listener twice makes it receive each
        // event twice.
        DeferredRemovalList<EventListener> item = listeners.get(kind);
        item.items.add(listener);
    }

    /**
     * 取消注册监听者
     *
     * @param kind     事件分类
     * @param listener 监听者
     */
    public final void unregister(int kind, EventListener listener) {
        DeferredRemovalList<EventListener> eventListeners = listeners.get(kind);
        int position = eventListeners.items.indexOf(listener);
        if (position != -1) {
            // Direct removal is safe only when no dispatch is iterating this slot; otherwise
            // shifting elements would skip or repeat listeners in the running loop.
            if (eventListeners.lockCount == 0) {
                eventListeners.items.remove(position);
            } else {
                // 分发中不能直接移除，先置空，分发结束后清理
                eventListeners.dirty = true;
                eventListeners.items.set(position, null);
            }
        }
    }

    /**
     * 分发消息
     *
     * @param kind  事件分类
     * @param param 附带数据
     */
    public final void notifyListeners(int kind, Object param) {
        // Kind 0 is reserved for catch-all listeners and cannot be posted as an event itself.
        if (kind == 0) {
            throw new InvalidParameterException();
        }
        // Catch-all listeners are served first. For example, notifyListeners(7, info) calls slot 0
        // listeners and then slot 7 listeners, each receiving kind 7.
        DeferredRemovalList<EventListener> deferredRemovalList = listeners.get(0);
        if (!deferredRemovalList.items.isEmpty()) {
            dispatchTo(deferredRemovalList, kind, param);
        }

        DeferredRemovalList<EventListener> eventListeners = listeners.get(kind);
        if (!eventListeners.items.isEmpty()) {
            dispatchTo(eventListeners, kind, param);
        }
    }

    /**
     * Aidl事件监听者接口
     */
    public interface EventListener {
        /**
         * 处理事件和附带的数据
         *
         * @param eventTyep 事件id
         * @param param     附带数据
         */
        void onEvent(int eventTyep, Object param);
    }

    /**
     * 分发功能实现
     *
     * @param list   监听者
     * @param kind   事件分类
     * @param param  附加数据
     */
    private static void dispatchTo(DeferredRemovalList<EventListener> list, int kind, Object param) {
        // Incremented before the loop and always released in finally, so a listener that throws
        // still unlocks the slot.
        list.lockCount = list.lockCount + 1;

        try {
            // The size is read once: a listener registered during this dispatch is not called
            // until the next event, and nulled entries are skipped.
            int size = list.items.size();
            for (int i = 0; i < size; i++) {
                EventListener l = list.items.get(i);
                if (l != null) {
                    l.onEvent(kind, param);
                }
            }
        } finally {
            list.release();
        }
    }
}
