package com.melratec.game.main.page.webview;

import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.ScreenHolder;

/**
 * Router entry of the web screen; reached with {@code goTo(new WebPage.Args(url, title))}.
 */
public final class WebPage extends PagePresenter {

    public static class Args extends ScreenHolder {
        public final String url;
        public final String title;

        public Args(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public String toString() {
            return "WebPage.Args{" + url + "}";
        }
    }

    public WebPage(WebviewPage page) {
        super(page);
    }

    @Override
    public final Class getPageClass() {
        return Args.class;
    }
}
