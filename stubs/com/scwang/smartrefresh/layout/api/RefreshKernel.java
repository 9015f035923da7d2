// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served): what a header or footer may ask of its layout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();

    RefreshKernel requestDrawBackgroundFor(RefreshInternal internal, int backgroundColor);
}
