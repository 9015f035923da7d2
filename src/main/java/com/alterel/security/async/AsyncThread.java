/*
 * Shared set of named background HandlerThreads, each held in a static LazyValue whose create()
 * builds the thread with its name and priority. Callers get a thread through a static getter, then
 * post Runnables to it or take its Handler. The first such call starts the thread and builds a
 * Handler on its Looper, and later calls reuse that Handler. Tasks posted to one thread run in
 * posting order, so unrelated work sharing a thread can delay one another. postDelayedOnMain is
 * separate and schedules work on the main thread.
 */
package com.alterel.security.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.alterel.security.util.LazyValue;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AsyncThread extends HandlerThread {

    // Named worker threads, each created on first use.
    private static LazyValue<AsyncThread> tempAsync = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            // create() only builds the thread; it is not started until the first post or
            // getHandler call.
            return new AsyncThread("TempAsyncThread");
        }
    };

    private static LazyValue<AsyncThread> cubeConfig = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("CubeConfigThread");
        }
    };

    private static LazyValue<AsyncThread> pollingCheck = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("PollingCheckThread");
        }
    };

    private static LazyValue<AsyncThread> appLockAccessibility = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("AppLockAccessibilityAsync");
        }
    };

    private static LazyValue<AsyncThread> appLockStatistics = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("AppLockStatisticsAsync");
        }
    };


    private static LazyValue<AsyncThread> appLockAd = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("AppLockAsyncAd");
        }
    };

    private static LazyValue<AsyncThread> screenSaverAd = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("ScreenSaverAd");
        }
    };

    public static AsyncThread getTempAsync() {
        return tempAsync.get();
    }

    private static LazyValue<AsyncThread> reportAsync = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return  new AsyncThread("ReportAsyncThread");
        }
    };

    private static LazyValue<AsyncThread> callBlockAd = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("CallBlockAd");

        }
    };

    private static LazyValue<AsyncThread> fileLog = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            // File logging runs at background priority so it yields the CPU to foreground work;
            // ResultPageAd uses the same priority.
            return new AsyncThread("FileLog", Process.THREAD_PRIORITY_BACKGROUND);
        }
    };

    private static LazyValue<AsyncThread> resultPageAd = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("ResultPageAd", Process.THREAD_PRIORITY_BACKGROUND);
        }
    };

    private static LazyValue<AsyncThread> vpnSafeConnect = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("VpnSafeConnect");
        }
    };

    private static LazyValue<AsyncThread> messageSecurity = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("MessageSecurity");
        }
    };

    private static LazyValue<AsyncThread> notificationLog = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("NotificationLog");
        }
    };

    private static LazyValue<AsyncThread> asyncReceiver = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("AsyncReceiver");
        }
    };

    private static LazyValue<AsyncThread> baseInfocAsync = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("BaseInfocAysnc");
        }
    };

    private static LazyValue<AsyncThread> gamePlayingThread = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("Game_Playing_Thread");
        }
    };

    private static LazyValue<AsyncThread> saveScreen = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("SAVESCREEN");
        }
    };

    private static LazyValue<AsyncThread> evnInit = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("EvnInit", -1);
        }
    };

    private static LazyValue<AsyncThread> callRecord = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("CallRecord");
        }
    };

    private static LazyValue<AsyncThread> mainPage = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("MainPage");
        }
    };

    private static LazyValue<AsyncThread> shortcut = new LazyValue<AsyncThread>() {
        @Override
        protected final AsyncThread create() {
            return new AsyncThread("Shortcut");
        }
    };

    public static AsyncThread getCubeConfig() {
        return cubeConfig.get();
    }

    public static AsyncThread getFileLog() {
        return fileLog.get();
    }

    public static AsyncThread getAsyncReceiver() {
        return asyncReceiver.get();
    }

    public static AsyncThread getBaseInfocAsync() {
        return baseInfocAsync.get();
    }

    public static AsyncThread getEvnInit() {
        return evnInit.get();
    }

    /**
     * Created once by ensureHandler and bound to this thread's Looper; all later posts go through
     * it.
     */
    private Handler handler;

    /**
     * Guards start() so it is called at most once per thread object, because calling Thread.start
     * on an already started thread throws IllegalThreadStateException.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    public AsyncThread() {
        super("CommonAsyncThread", Process.THREAD_PRIORITY_DEFAULT);
    }

    public AsyncThread(String name) {
        super(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    public AsyncThread(String name, int priority) {
        super(name, priority);
    }

    /**
     * Shares the instance monitor with getHandler and post, so two concurrent first callers cannot
     * both start the thread or build two Handlers. getLooper waits until the started thread has
     * prepared its Looper, which is why start() must come first.
     */
    private synchronized void ensureHandler() {
        if (handler == null) {
            try {
                if (!started.get()) {
                    start();
                    started.set(true);
                }
            } catch (Exception e) {
                // A failure to start is logged rather than thrown, and building the Handler is
                // still attempted.
                Log.w("CommonAsyncThread", "ensureThreadLocked: " + e.getMessage());
            }
            handler = new Handler(getLooper());
        }
    }

    /**
     * Lets callers use postDelayed or removeCallbacks directly; the thread is started if this is
     * its first use.
     */
    public final synchronized Handler getHandler() {
        ensureHandler();
        return handler;
    }

    /**
     * Tasks run one at a time on this thread in the order they were posted.
     */
    public final synchronized void post(Runnable task) {
        ensureHandler();
        handler.post(task);
    }

    public static void postDelayedOnMain(final Runnable r) {
        // A new main-looper Handler is built on each call, and r runs on the main thread after
        // 3000 ms, that is three seconds.
        new Handler(Looper.getMainLooper()).postDelayed(r, 3000);
    }
}
