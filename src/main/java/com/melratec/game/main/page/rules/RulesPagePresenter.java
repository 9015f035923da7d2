/*
 * Presenter for RulesPage that keeps the page cast to RulesPage, so it must be built with one, and
 * reports the empty nested RulesHost as its page class.
 */
package com.melratec.game.main.page.rules;

import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.ScreenHolder;

public final class RulesPagePresenter extends PagePresenter {
    private final RulesPage page;

    public static class RulesHost extends ScreenHolder {
    }

    @Override
    public final Class getPageClass() {
        return RulesHost.class;
    }

    public RulesPagePresenter(AbstractPage abstractPage) {
        super(abstractPage);
        this.page = (RulesPage) abstractPage;
    }
}
