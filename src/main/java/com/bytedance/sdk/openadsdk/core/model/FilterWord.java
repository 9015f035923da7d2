/*
 * A selectable filter word; only entries with a non-empty id and name are serialized.
 */
package com.bytedance.sdk.openadsdk.core.model;

import android.text.TextUtils;

public final class FilterWord {
    public String filterId;
    public String filterName;
    public boolean selected;

    /**
     * Fails if either the id or the name is null or empty.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(filterId) || TextUtils.isEmpty(filterName));
    }
}
