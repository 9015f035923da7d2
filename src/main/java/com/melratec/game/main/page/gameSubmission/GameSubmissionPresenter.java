package com.melratec.game.main.page.gameSubmission;

import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.ScreenHolder;

public final class GameSubmissionPresenter extends PagePresenter {

    /**
     * Screen class that getPageClass returns for this page.
     */
    public static class Args extends ScreenHolder {
    }

    public GameSubmissionPresenter(GameSubmissionPage page) {
        super(page);
    }

    @Override
    public final Class getPageClass() {
        return Args.class;
    }
}
