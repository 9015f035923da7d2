/*
 * Holds a list that can be iterated while removals are requested. lockCount counts active
 * iterations; removals made during them leave null slots and set dirty. When the last iteration
 * calls release, the nulls are compacted away, e.g. [a, null, b] becomes [a, b].
 */
package com.syrevan.com.zenvovik.logic.login.aidl;

import java.util.ArrayList;

public final class DeferredRemovalList<T> {
    /**
     * 延迟移除数据list
     */
    ArrayList<T> items = new ArrayList<>();
    /**
     * 大于零时不允移除
     */
    int lockCount;
    /**
     * true:有待移除的数据
     */
    boolean dirty;

    /**
     * 移除lockCount-1操作
     */
    public final void release() {
        // Each release must match exactly one increment; an extra call drives the count negative
        // and blocks compaction afterwards.
        lockCount--;
        if ((lockCount == 0) && dirty) {
            dirty = false;
            int count = items.size();
            ArrayList<T> temp = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                if (items.get(i) != null) {
                    temp.add(items.get(i));
                }
            }
            items = temp;
        }
    }

}
