/*
 * Base for activities that close on request. onCreate registers a DismissActivityReceiver built
 * with this activity, and onDestroy unregisters it. refresh, the Refreshable callback, finishes
 * the activity.
 */
package com.melratec.game.main.game.cocos2d.ui;

import android.os.Bundle;

import com.alterel.security.BaseActivity;
import com.melratec.game.main.game.cocos2d.ui.receiver.DismissActivityReceiver;

/**
 * 自动销毁的Activity
 */
public abstract class AutoDismissActivity extends BaseActivity implements Refreshable {

    DismissActivityReceiver dismissReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册dismiss activity action.
        dismissReceiver = new DismissActivityReceiver(this);
        DismissActivityReceiver.register(this, dismissReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DismissActivityReceiver.unregister(this, dismissReceiver);
    }

    @Override
    public final void refresh() {
        // Final, so no subclass can turn a refresh into anything other than closing.
        finish();
    }
}
