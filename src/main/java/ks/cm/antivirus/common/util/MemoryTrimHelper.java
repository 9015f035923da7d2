/*
 * Asks the framework's WindowManagerGlobal, through reflection, to trim memory, but only on
 * Lollipop and later and only while no key is retained. retain and release keep per-key counts in
 * refCounts under lock, and trimRunnable checks that map under the same lock, so a trim cannot run
 * while a count is being changed. trimMemory runs the trim directly on the main thread, or posts
 * it there from any other thread.
 */
package ks.cm.antivirus.common.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alterel.security.util.ApiChecker;
import com.alterel.security.util.ReflectUtil;

import java.util.HashMap;
import java.util.Map;

public class MemoryTrimHelper {

    @SuppressWarnings("unused")
    private static final String TAG = "a";

    private static final Object lock = new Object();
    private static Map<String, Long> refCounts = new HashMap<String, Long>();

    public static void trimMemory() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacks(trimRunnable);

        if (Looper.getMainLooper() == Looper.myLooper()) {
            trimRunnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(trimRunnable);
        }
    }

    private static Runnable trimRunnable = new Runnable() {

        @Override
        public final void run() {
            synchronized (lock) {
                Looper.getMainLooper();
                Looper.myLooper();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){ // Lollipop
                    return;
                }
                // Any retained key blocks the trim, and the call is dropped rather than deferred;
                // release does not start a trim when the last count reaches zero.
                if (refCounts.size() > 0) {
                    return;
                }
                try {
                    // getInstance is static, so it is invoked with no receiver; its result becomes
                    // the target of the trimMemory call below.
                    Object windowManagerGlobal = ReflectUtil.on("android.view.WindowManagerGlobal", null)
                            .invoke("getInstance", new Object[0]);
                    ApiChecker.checkApiLevel();
                    // 80 is TRIM_MEMORY_COMPLETE
                    ReflectUtil.on("android.view.WindowManagerGlobal", windowManagerGlobal)
                            .invokeWithArg("trimMemory", int.class, Integer.valueOf(80));
                } catch (ReflectUtil.ReflectException e) {
                }
            }
        } // end run
    }; // end trimRunnable

    public static void retain(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (lock) {
            long c = 1;
            if (refCounts.containsKey(key)) {
                // A new key starts at 1; retaining "list" twice stores 2.
                c = refCounts.get(key) + 1;
            }
            refCounts.put(key, c);
        }
    }

    public static void release(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (lock) {
            // Releasing an unknown key does nothing. A key whose count reaches 0 is removed, so
            // the map holds only positive counts and its size is the number of keys still
            // retained.
            if (refCounts.containsKey(key)) {
                long c = refCounts.get(key) - 1;
                if (c < 0) {
                    c = 0;
                }
                if (c == 0) {
                    refCounts.remove(key);
                } else {
                    refCounts.put(key, c);
                }
            }
        }
    }
}
