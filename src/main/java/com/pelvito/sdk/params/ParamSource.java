package com.pelvito.sdk.params;

import java.util.Map;

/**
 * Supplies named values as a map with string keys.
 */
public interface ParamSource {
    /**
     * Get params map.
     *
     * @return Map<String, Object>
     */
    Map<String, Object> getParams();
}
