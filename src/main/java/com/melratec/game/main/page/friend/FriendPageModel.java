/*
 * Presenter for the friend page that keeps its view cast to FriendPage and names an empty argument
 * type.
 */
package com.melratec.game.main.page.friend;

import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;

public final class FriendPageModel extends PagePresenter {
    private FriendPage page;

    @Override
    public final Class getPageClass() {
        return FriendPageArgs.class;
    }

    public FriendPageModel(AbstractPage page) {
        super(page);
        // Throws ClassCastException if the page passed in is not a FriendPage.
        this.page = (FriendPage) page;
    }

    public static class FriendPageArgs extends ScreenHolder {

    }
}
