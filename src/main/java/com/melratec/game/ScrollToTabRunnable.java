package com.melratec.game;

import com.melratec.game.main.page.main.HomeGamePage;

/**
 * Scrolls the home game list to the position the adapter reports for a tab type chosen by a string
 * key. tabKey must not be null, because switching on a null String throws NullPointerException.
 */
public final class ScrollToTabRunnable implements Runnable {
    private final MainPageController controller;
    private final String tabKey;

    public ScrollToTabRunnable(final MainPageController controller, final String tabKey) {
        this.controller = controller;
        this.tabKey = tabKey;
    }

    @Override
    public final void run() {
        final HomeGamePage pageCtrl = controller.pageCtrl;
        int position;
        // If the game page has no adapter yet, the position stays -1 and nothing scrolls.
        if (pageCtrl.adapter != null) {
            // map the tab key to the position of the matching tab type
            switch (tabKey) {
                case "91": {
                    position = pageCtrl.adapter.findPositionOf(4);
                    break;
                }
                case "92": {
                    position = pageCtrl.adapter.findPositionOf(2);
                    break;
                }
                case "93": {
                    position = pageCtrl.adapter.findPositionOf(3);
                    break;
                }
                // Key "95" uses the same type as "92", and "100" the same as "93", so each pair
                // scrolls to the same position.
                case "95": {
                    position = pageCtrl.adapter.findPositionOf(2);
                    break;
                }
                case "100": {
                    position = pageCtrl.adapter.findPositionOf(3);
                    break;
                }
                default: {
                    position = -1;
                    break;
                }
            }
        }
        else {
            position = -1;
        }
        // A -1 from the default branch or from findPositionOf leaves the list where it is. A null
        // recyclerView skips the scroll as well.
        if (position != -1 && pageCtrl.recyclerView != null) {
            pageCtrl.recyclerView.scrollToPosition(position);
        }
    }
}
