/*
 * Friend page view whose only behaviour is naming friend_page_layout as its layout and passing the
 * parent view on to AbstractPage.
 */
package com.melratec.game.main.page.friend;

import android.view.ViewGroup;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.AbstractPage;

public final class FriendPage extends AbstractPage {

    public FriendPage(ViewGroup parentView) {
        super(parentView);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.friend_page_layout;
    }

}
