/*
 * Stores the Context and Intent passed at construction alongside a pending Screen, and performs no
 * routing itself.
 */
package com.melratec.game;

import android.content.Context;
import android.content.Intent;

import com.melratec.game.main.router.Screen;

public final class IntentRouter {

    /**
     * These fields are package-private and non-final, so code in the same package may read or
     * reassign them.
     */
    Context context;

    Intent intent;

    /**
     * 构造路由器
     */
    public IntentRouter(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * 下次 onResume 时要打开的页面
     */
    Screen pendingPage;
}
