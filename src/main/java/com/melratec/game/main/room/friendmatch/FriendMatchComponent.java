package com.melratec.game.main.room.friendmatch;

import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.ScreenHolder;

public final class FriendMatchComponent extends PagePresenter {

    private final FriendMatchPage page;

    public FriendMatchComponent(AbstractPage page) {
        super(page);
        this.page = (FriendMatchPage) page;
    }

    @Override
    public Class getPageClass() {
        return FriendMatchEvent.class;
    }

    public static class FriendMatchEvent extends ScreenHolder {
    }
}
