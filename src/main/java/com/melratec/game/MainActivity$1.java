package com.melratec.game;

import io.reactivex.functions.Consumer;

final class MainActivity$1
        implements Consumer
{
    final MainActivity activity;

    MainActivity$1(MainActivity paramMainActivity)
    {
        activity = paramMainActivity;
    }

    /**
     * Empty body: the value passed in is ignored.
     */
    @Override
    public final void accept(Object paramObject)
    {
    }
}
