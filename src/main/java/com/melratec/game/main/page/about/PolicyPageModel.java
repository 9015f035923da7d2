package com.melratec.game.main.page.about;

import com.melratec.game.main.navigation.PageArgs;
import com.melratec.game.main.navigation.PageData;
import com.melratec.game.main.page.BasePage;
import com.melratec.game.main.page.PageController;

public final class PolicyPageModel extends PageController {
    int scrollPosition = 0;
    private final PolicyPage page;

    @Override
    public final Class getArgsClass() {
        return PolicyPageArgs.class;
    }

    public PolicyPageModel(BasePage page) {
        super(page);
        this.page = (PolicyPage) page;
    }

    @Override
    public final void onBind(PageData pageData) {
        // The page data must be a PolicyPageArgs. The value is stored before super.onBind so it is
        // already set for anything that call runs.
        scrollPosition = ((PolicyPageArgs) pageData).mode;
        super.onBind(pageData);
    }

    public static class PolicyPageArgs extends PageArgs {
        /**
         * -1 unless the byte constructor was used, which sets 1.
         */
        int mode = -1;

        public PolicyPageArgs() {
        }

        /**
         * The byte value is ignored. It only selects this overload.
         */
        public PolicyPageArgs(byte b) {
            mode = 1;
        }


    }
}
