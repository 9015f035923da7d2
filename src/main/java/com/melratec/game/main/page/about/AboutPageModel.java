/*
 * Presenter for the about page that keeps its view cast to AboutPage and names an empty nested
 * argument type for it.
 */
package com.melratec.game.main.page.about;

import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;

public final class AboutPageModel extends PagePresenter {
    private final AboutPage page;

    @Override
    public final Class getPageClass() {
        return AboutPageArgs.class;
    }

    public AboutPageModel(AbstractPage page) {
        super(page);
        // The cast throws ClassCastException unless the page passed in is an AboutPage.
        this.page = (AboutPage) page;
    }

    public static class AboutPageArgs extends ScreenHolder {

    }
}
