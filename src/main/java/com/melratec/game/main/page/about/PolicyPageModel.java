/*
 * Presenter for the policy page that, on attach, copies the mode from its PolicyPageArgs into
 * scrollPosition and then lets the base presenter finish attaching.
 */
package com.melratec.game.main.page.about;

import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;

public final class PolicyPageModel extends PagePresenter {
    int scrollPosition = 0;
    private final PolicyPage page;

    @Override
    public final Class getPageClass() {
        return PolicyPageArgs.class;
    }

    public PolicyPageModel(AbstractPage page) {
        super(page);
        this.page = (PolicyPage) page;
    }

    @Override
    public final void attach(Screen pageData) {
        // pageData must be PolicyPageArgs or the cast throws; args from the no-arg constructor
        // give -1, and those from the byte constructor give 1.
        scrollPosition = ((PolicyPageArgs) pageData).mode;
        super.attach(pageData);
    }

    public static class PolicyPageArgs extends ScreenHolder {
        int mode = -1;

        public PolicyPageArgs() {
        }

        public PolicyPageArgs(byte b) {
            // The byte value is never read, so every call through this constructor sets mode to 1.
            mode = 1;
        }


    }
}
