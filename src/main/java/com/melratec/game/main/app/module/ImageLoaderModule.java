/*
 * Queues image-loader set-up on the environment-init thread instead of running it inside doWork.
 */
package com.melratec.game.main.app.module;

import com.alterel.security.async.AsyncThread;

public final class ImageLoaderModule extends TraceTask {

    @Override
    protected void doWork() {
        AsyncThread.getEvnInit().post(new ImageLoaderConfigurer(this));
    }
}
