package ks.cm.antivirus.core;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * App-wide counters of live and started activities, fed by the base activities' lifecycle.
 */
public final class AntivirusHub {

    private static final AntivirusHub INSTANCE = new AntivirusHub();

    private final AtomicInteger created = new AtomicInteger();
    private final AtomicInteger started = new AtomicInteger();

    private AntivirusHub() {
    }

    public static AntivirusHub getInstance() {
        return INSTANCE;
    }

    public void onActivityCreated() {
        created.incrementAndGet();
    }

    public void onActivityStarted() {
        started.incrementAndGet();
    }

    public void onActivityStopped() {
        started.decrementAndGet();
    }

    public void onActivityDestroyed() {
        created.decrementAndGet();
    }

    /**
     * True while at least one activity of the app is started (visible).
     */
    public boolean isForeground() {
        return started.get() > 0;
    }

    public int getActivityCount() {
        return created.get();
    }
}
