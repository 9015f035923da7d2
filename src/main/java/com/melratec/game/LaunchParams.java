/*
 * Holds the context and intent handed over at launch, plus a screen field the constructor leaves
 * unset.
 */
package com.melratec.game;

import android.content.Context;
import android.content.Intent;

import com.melratec.game.main.router.Screen;

public final class LaunchParams {
    Screen screen;
    Context context;
    Intent intent;

    public LaunchParams(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }
}
