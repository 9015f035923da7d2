/*
 * Delayed task that shows the presenter's treasure float, with or without the guide as chosen when
 * the treasure callback fired.
 */
package com.melratec.game.main.game.cocos2d.presenter;

/* package */ final class SetExtraDataRunnable implements Runnable {

    final CocosGamePresenter presenter;
    final boolean showGuide;

    SetExtraDataRunnable(CocosGamePresenter presenter, boolean showGuide) {
        this.presenter = presenter;
        this.showGuide = showGuide;
    }

    @Override
    public void run() {
        // Skipped when no treasure controller is attached by the time the delay ends.
        if (presenter.treasureController != null) {
            presenter.treasureController.show(showGuide);
        }
    }
}
