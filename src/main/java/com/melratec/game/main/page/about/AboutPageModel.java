package com.melratec.game.main.page.about;

import com.melratec.game.main.navigation.PageArgs;
import com.melratec.game.main.page.BasePage;
import com.melratec.game.main.page.PageController;

public final class AboutPageModel extends PageController {
    private final AboutPage page;

    @Override
    public final Class getArgsClass() {
        return AboutPageArgs.class;
    }

    /**
     * The page must be an AboutPage, or this cast throws ClassCastException.
     */
    public AboutPageModel(BasePage page) {
        super(page);
        this.page = (AboutPage) page;
    }

    /**
     * Carries no fields. It exists only as the type getArgsClass returns.
     */
    public static class AboutPageArgs extends PageArgs {

    }
}
