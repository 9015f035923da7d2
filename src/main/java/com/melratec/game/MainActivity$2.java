package com.melratec.game;

import d.a.d.d_2;

final class MainActivity$2
        implements d_2
{
    final MainActivity activity;

    MainActivity$2(MainActivity paramMainActivity)
    {
        activity = paramMainActivity;
    }

    /**
     * Empty body: the value passed in is ignored.
     */
    @Override
    public final void a(Object paramObject)
    {
    }
}
