/*
 * Presenter for the about page: it casts the page it is given to AboutPage and reports the empty
 * Config holder as its page class.
 */
package com.melratec.game.main.page.about;

import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.ScreenHolder;

public final class AboutPagePresenter extends PagePresenter {
    private final AboutPage aboutPage;

    public AboutPagePresenter(AbstractPage page) {
        super(page);
        this.aboutPage = (AboutPage) page;
    }

    public static class Config extends ScreenHolder {
    }

    @Override
    public final Class getPageClass() {
        return Config.class;
    }
}
