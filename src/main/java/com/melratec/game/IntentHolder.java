/*
 * Pairs a Context with an Intent given at construction; the constructor leaves the session field
 * null for later assignment.
 */
package com.melratec.game;

import android.content.Context;
import android.content.Intent;

import com.melratec.game.main.router.Screen;

/**
 * 持有待处理的Intent及其Context
 */
public final class IntentHolder {
    Context context;
    Intent intent;
    Screen session;

    public IntentHolder(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }
}
