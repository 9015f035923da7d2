package com.melratec.game.main.app.module;

import com.drarivik.log.AppLog;

final class ImageLoaderConfigurer implements Runnable {

    private final ImageLoaderModule module;

    ImageLoaderConfigurer(ImageLoaderModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        ImageLoaderModule self = module;
        com.c.a.b.d_2.a_2 config = new com.c.a.b.d_2.a_2(self.appContext);
        // n is set here, so the null check on n further down keeps this value.
        config.n = new com.c.a.b.d.b_2(self.appContext);
        int threadPriority = com.c.a.b.a.b_2.b;
        // This check reads c and d before they are filled in below.
        if (config.c != null || config.d != null) {
            com.c.a.c.a_2.c("threadPoolSize(), threadPriority() and tasksProcessingOrder() "
                    + "calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        // i is set before c and d are built from g, h and i, so those builds use this value.
        config.i = threadPriority;
        if (AppLog.isDebugEnabled()) {
            // q must be set before o is built from q below.
            config.q = true;
        }

        com.c.a.b.c_2 itil = com.c.a.b.c_2.a();
        // fill every setting left unset with the image loader's defaults
        if (config.c == null) {
            config.c = com.c.a.b.a_2.a(config.g, config.h, config.i);
        } else {
            config.e = true;
        }
        if (config.d == null) {
            config.d = com.c.a.b.a_2.a(config.g, config.h, config.i);
        } else {
            config.f = true;
        }
        if (config.l == null) {
            // m is filled before l because l is built from b and m.
            if (config.m == null) {
                config.m = com.c.a.b.a_2.b();
            }
            config.l = com.c.a.b.a_2.a(config.b, config.m);
        }
        if (config.k == null) {
            config.k = com.c.a.b.a_2.a(config.b, config.j);
        }

        if (config.n == null) {
            config.n = com.c.a.b.a_2.a(config.b);
        }
        if (config.o == null) {
            config.o = com.c.a.b.a_2.a(config.q);
        }
        if (config.p == null) {
            com.c.a.b.b_2.a_2 optionsBuilder = new com.c.a.b.b_2.a_2();
            config.p = new com.c.a.b.b_2(optionsBuilder, (byte) 0);
        }

        // Handed over only after every field has been filled.
        itil.a(new com.c.a.b.d_2(config, (byte) 0));
    }
}
