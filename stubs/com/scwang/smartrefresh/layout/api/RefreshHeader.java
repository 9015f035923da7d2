// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served): a pull-down header.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
