// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served): states of a refresh layout.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh, PullDownCanceled, ReleaseToRefresh, RefreshReleased, Refreshing, RefreshFinish,
    PullUpToLoad, PullUpCanceled, ReleaseToLoad, LoadReleased, Loading, LoadFinish
}
