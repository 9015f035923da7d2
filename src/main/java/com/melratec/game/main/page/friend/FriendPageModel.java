package com.melratec.game.main.page.friend;

import com.melratec.game.main.navigation.PageArgs;
import com.melratec.game.main.page.BasePage;
import com.melratec.game.main.page.PageController;

public final class FriendPageModel extends PageController {
    private FriendPage page;

    @Override
    public final Class getArgsClass() {
        return FriendPageArgs.class;
    }

    public FriendPageModel(BasePage page) {
        super(page);
        // The page passed in must be a FriendPage, or this cast throws ClassCastException.
        this.page = (FriendPage) page;
    }

    /**
     * Carries no fields. It exists only as the type getArgsClass returns.
     */
    public static class FriendPageArgs extends PageArgs {

    }
}
