package ks.cm.antivirus.common.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of window toasts: the first record is shown for its duration, then the next. Callers
 * lock on records while they change it.
 */
public final class SafeToastManager {

    private static final long SHORT_DELAY = 2000L;
    private static final long LONG_DELAY = 3500L;

    private static final SafeToastManager INSTANCE = new SafeToastManager();

    public final List<ToastRecord> records = new ArrayList<ToastRecord>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            synchronized (records) {
                if (!records.isEmpty()) {
                    cancelAt(0);
                }
            }
        }
    };

    public static SafeToastManager getInstance() {
        return INSTANCE;
    }

    public static final class ToastRecord {
        public final WindowToast.ToastWindow callback;
        public int duration;

        public ToastRecord(WindowToast.ToastWindow callback, int duration) {
            this.callback = callback;
            this.duration = duration;
        }
    }

    public int indexOfCallback(WindowToast.ToastWindow callback) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).callback == callback) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the first queued toast and schedules its end.
     */
    public void showNext() {
        if (records.isEmpty()) {
            return;
        }
        ToastRecord record = records.get(0);
        record.callback.onPrimaryAction();
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, record.duration == Toast.LENGTH_LONG ? LONG_DELAY : SHORT_DELAY);
    }

    /**
     * Hides and drops the record at index; when it was the one shown, the next one follows.
     */
    public void cancelAt(int index) {
        ToastRecord record = records.remove(index);
        record.callback.onSecondaryAction();
        if (index == 0) {
            handler.removeCallbacks(timeout);
            showNext();
        }
    }
}
