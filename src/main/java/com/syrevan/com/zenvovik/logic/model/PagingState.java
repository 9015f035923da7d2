package com.syrevan.com.zenvovik.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging of a ListLoader: the next page offset, whether more pages exist, and the rows loaded so
 * far.
 */
public class PagingState {

    public List dataList = new ArrayList();
    public int page;
    public boolean enabled = true;

    public void resetPage() {
        page = 0;
    }

    /** Takes the server's next offset; -1 (no pagination in the reply) keeps the current page. */
    public void nextPage(boolean refresh, int next) {
        if (next >= 0) {
            page = next;
        } else if (refresh) {
            page = 0;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
