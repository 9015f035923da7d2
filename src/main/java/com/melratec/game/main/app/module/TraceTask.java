package com.melratec.game.main.app.module;

import android.content.Context;
import android.support.v4.os.TraceCompat;

import com.melratec.game.main.app.MelraTecApplication;

/**
 * Base for startup modules. Subclasses put their work in doWork and are run through execute.
 */
public abstract class TraceTask {

    final Context appContext;

    TraceTask() {
        // Captures the application at construction, so a module must be created after
        // MelraTecApplication.
        this.appContext = MelraTecApplication.getInstance();
    }

    /**
     * The finally block closes the trace section even when doWork throws, keeping begin and end
     * balanced.
     */
    public final void execute() {
        try {
            TraceCompat.beginSection(getClass().getSimpleName());
            doWork();
        } finally {
            TraceCompat.endSection();
        }
    }

    /**
     * 在以类名命名的 trace 区段内执行的任务
     */
    protected abstract void doWork();
}
