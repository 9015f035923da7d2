/*
 * Retry button handler: it hides the error view and starts the loading spinner, then calls the
 * page's loadData 500 ms later through the error layout's message queue.
 */
package com.melratec.game.main.page.main;

import android.view.View;

import com.melratec.game.main.page.widget.ErrorLayout;

final class RetryClickListener implements View.OnClickListener {
    final HomeGamePage page;

    RetryClickListener(HomeGamePage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        ErrorLayout layout = page.errorLayout;
        layout.errorView.setVisibility(View.GONE);
        layout.loadingView.start();
        page.errorLayout.postDelayed(new Runnable() {
            @Override
            public final void run() {
                page.loadData();
            }
        }, 500);
    }
}
