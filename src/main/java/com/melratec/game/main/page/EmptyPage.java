/*
 * A page with no container and layout id 0, so creating its view returns null and nothing is
 * inflated.
 */
package com.melratec.game.main.page;

import com.melratec.game.main.router.ScreenHolder;

public final class EmptyPage extends AbstractPage {
    public EmptyPage() {
        super(null);
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    public static class Placeholder extends ScreenHolder {

    }
}
