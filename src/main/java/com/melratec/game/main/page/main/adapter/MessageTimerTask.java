/*
 * Runs on a Timer thread and forwards one tick to the Ticker's handler as message 0, with value in
 * arg1 and time, boxed as a Long, in obj. The handler then processes it on its own thread.
 */
package com.melratec.game.main.page.main.adapter;

import android.os.Message;

import java.util.TimerTask;

final class MessageTimerTask extends TimerTask {
    MessageTimerTask(TimerAdapter.Ticker outer, int value, long time) {
        super();
        this.outer = outer;
        this.value = value;
        this.time = time;
    }

    final TimerAdapter.Ticker outer;
    final int value;
    final long time;

    @Override
    public final void run() {
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = this.value;
        msg.obj = this.time;
        this.outer.handler.sendMessage(msg);
    }
}
