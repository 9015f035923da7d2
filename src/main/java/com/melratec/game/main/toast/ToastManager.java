/*
 * Shows toasts built from ToastBuilder settings on the main thread, through a lazily created
 * singleton. show hops to the main looper when needed. showImpl then cancels any earlier toast
 * kept under the same id, builds a logo, plain or blue toast, and positions it. It then either
 * queues the toast in SafeToastManager's shared record list or calls the platform toast. Toasts
 * flagged replaceSameId are remembered in pendingToasts until another with that id replaces them
 * or the screen turns off, when a one-shot receiver clears the map and unregisters itself.
 */
package com.melratec.game.main.toast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alterel.security.async.ThreadUtils;
import com.alterel.security.util.LazyValue;
import com.drarivik.log.AppLog;

import java.util.HashMap;

import app.sdk.GameSdk;
import ks.cm.antivirus.common.ui.SafeToast;
import ks.cm.antivirus.common.ui.SafeToastManager;
import ks.cm.antivirus.common.ui.WindowToast;

import org.cocos2dx.lib.R;

public final class ToastManager {
    private static LazyValue<ToastManager> instanceHolder = new LazyValue<ToastManager>() {
        @Override
        protected ToastManager create() {
            return new ToastManager();
        }
    };

    public static ToastManager getInstance() {
        return instanceHolder.get();
    }

    /**
     * Maps a toast id to the last toast shown with replaceSameId under that id, so the next one
     * with the same id can cancel it; the screen-off receiver empties it.
     */
    HashMap<Integer, SafeToast> pendingToasts;
    /**
     * Application context taken once at construction; the screen-off receiver is registered and
     * unregistered on it.
     */
    final Context context;

    private ToastManager(){
        pendingToasts = new HashMap<Integer, SafeToast>();
        context = GameSdk.getInstance().appContext;
    }

    /**
     * Toasts are built and shown on the main thread, so an off-main caller has the work posted to
     * the main-looper handler and returns at once.
     */
    public final void show(final ToastBuilder builder) {
        AppLog.info("ToastManager"," handle show: " + builder.text);
        if(ThreadUtils.isMainThread()) {
            showImpl(builder);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showImpl(builder);
                }
            });
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private void showImpl(ToastBuilder builder) {
        AppLog.info("ToastManager", "showImpl in service process: " + builder.text);
        // The previous toast under this id is cancelled before the new one is built; removing it
        // from the map here frees the slot the new toast takes further down.
        if(builder.replaceSameId && pendingToasts.containsKey(builder.id)) {
            SafeToast toast = pendingToasts.remove(Integer.valueOf(builder.id));
            if (toast != null) {
                AppLog.info("ToastManager", "cancel toast " + builder.id);
                if (SafeToast.useCustomToast()) {
                    try {
                        // On the custom toast path the window callback gets onSecondaryAction,
                        // then its record is looked up by callback and cancelled in
                        // SafeToastManager's list, with the list's lock held while the index is
                        // found and used.
                        toast.windowToast.toast.onSecondaryAction();
                        SafeToastManager safeToastManager = SafeToastManager.getInstance();
                        WindowToast.ToastWindow callback = toast.windowToast.toast;
                        if(callback == null){
                            Log.e("SafeToastManager", "Not cancelling notification. callback=" + callback);
                        } else {
                            synchronized(safeToastManager.records) {
                                int index = safeToastManager.indexOfCallback(callback);
                                if(index >= 0){
                                    safeToastManager.cancelAt(index);
                                } else {
                                    Log.w("SafeToastManager", "Toast already cancelled. callback=" + callback);
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        // NPE here, just skip...
                    }
                } else {
                    if (toast.toast != null) {
                        toast.toast.cancel();
                    }
                }
            }
        }
        Context context = GameSdk.getInstance().appContext;
        SafeToast safeToast = null;
        // type picks the look: 1 gives the logo layout or plain makeText text depending on
        // useLogoLayout, 2 gives the blue layout, and any other value throws.
        if(builder.type == 1) {
            if (builder.useLogoLayout) {
                safeToast = new SafeToast(context);
                // The logo layout is inflated without a parent, and its text view is filled before
                // it becomes the toast's view.
                View view = LayoutInflater.from(context).inflate(R.layout.intl_toast_logo_hint, null);
                // set the text in the view
                TextView tv = (TextView) view.findViewById(R.id.toast_logo_text);
                tv.setText(builder.text);
                safeToast.setView(view);
                safeToast.setDuration(builder.duration);
            } else {
                safeToast = SafeToast.makeText(context, builder.text, builder.duration);
            }
        } else if(builder.type == 2) {
            safeToast = new SafeToast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.intl_toast_blue_hint, null);
            safeToast.setView(view);
            
            String text = builder.text;
            if (SafeToast.useCustomToast()) {
                WindowToast innerToast = safeToast.windowToast;
                if (innerToast.view == null) {
                    throw new RuntimeException("This Toast was not created with Toast.makeText()");
                }
                // Text for the blue layout goes into the view with android.R.id.message, so the
                // inflated layout must contain that id or this throws.
                TextView mTextView = (TextView) innerToast.view.findViewById(android.R.id.message);
                if (mTextView == null) {
                    throw new RuntimeException("This Toast was not created with Toast.makeText()");
                }
                mTextView.setText(text);
            } else {
                safeToast.toast.setText(text);
            }
            
            safeToast.setDuration(builder.duration);
        } else {
        	throw new IllegalArgumentException("set incorrect toast type");
        }
        if (safeToast != null) {
            // The position changes only when yOffset is not -1, and the x offset is then always 0;
            // gravity comes from the builder, BOTTOM unless set.
            if(builder.yOffset != -1) {
                int gravity = builder.gravity;
                int yPos = builder.yOffset;
                
                if (SafeToast.useCustomToast()) {
                    WindowToast innerToast = safeToast.windowToast;
                    innerToast.toast.gravity = gravity;
                    innerToast.toast.xOffset = 0;
                    innerToast.toast.yOffset = yPos;
                } else {
                    safeToast.toast.setGravity(gravity, 0, yPos);
                }
            }
            // This label lets the record-limit check leave the enqueue step while still falling
            // through to the pendingToasts bookkeeping below.
            showBlock:
            if (SafeToast.useCustomToast()) {
                WindowToast innerToast = safeToast.windowToast;
                
                if (innerToast.view == null) {
                    throw new RuntimeException("setView must have been called");
                }
                
                // 1) put this toast to SafeToastManager
                int mDuration = innerToast.duration;
                WindowToast.ToastWindow mCallback = innerToast.toast;
                
                // The callback is handed the view it should display next before its record is
                // queued.
                mCallback.nextView = innerToast.view;
                
                SafeToastManager mgr = SafeToastManager.getInstance();
                if(mCallback == null){
                    Log.e("SafeToastManager", "Not doing toast. callback=" + mCallback);
                } else {
                    synchronized(mgr.records) {
                        // With the lock held, the callback is looked up. An existing record only
                        // gets the new duration; otherwise a new record is appended, up to 20
                        // entries, beyond which the toast is dropped with an error log.
                        int index = mgr.indexOfCallback(mCallback);
                        int retval;
                        if(index >= 0) {
                            SafeToastManager.ToastRecord record = mgr.records.get(index);
                            record.duration = mDuration;
                            retval = index;
                        } else {
                            if (mgr.records.size() >= 20) {
                                Log.e("SafeToastManager", "Already show too many toast, reject!!!");
                                break showBlock;
                            }
                            SafeToastManager.ToastRecord record = new SafeToastManager.ToastRecord(mCallback, mDuration);
                            mgr.records.add(record);
                            retval = mgr.records.size() - 1;
                        }
                        // Only a record at index 0 is started here; one queued behind others waits
                        // for showNext to reach it. Example: with two records already queued, the
                        // new one lands at index 2 and is not shown yet.
                        if(retval == 0) {
                            mgr.showNext();
                        }
                    }
                }
            } else {
                // Errors from the platform show are logged and swallowed, so a failing toast does
                // not escape showImpl.
                try {
                    safeToast.toast.show();
                } catch (Exception ex) {
                    Log.w("ToastWrapper", "show: " + ex.getMessage());
                }
            }
            // Only replacing toasts are tracked. The receiver is registered when the map is empty
            // and no receiver exists. On screen off it clears every tracked toast and unregisters
            // itself, so the next tracked toast registers a fresh one.
            if (builder.replaceSameId) {
                if (pendingToasts.size() <= 0) {
                    synchronized (pendingToasts) {
                        if(screenOffReceiver == null) {
                            screenOffReceiver = new BroadcastReceiver(){
                                @Override
                                public void onReceive(Context receiverContext, Intent intent) {
                                    synchronized (pendingToasts) {
                                        AppLog.info("ToastManager", "clear all request, screen off");
                                        pendingToasts.clear();
                                        ToastManager.this.context.unregisterReceiver(screenOffReceiver);
                                        screenOffReceiver = null;
                                    }
                                }
                            };
                            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                            this.context.registerReceiver(screenOffReceiver, filter);
                        }
                    }
                }
                // This overwrites any entry for this id, which was already removed above if it
                // existed.
                pendingToasts.put(builder.id, safeToast);
                AppLog.info("ToastManager", "put toast " + builder.id);
            }
        }
    }

    /**
     * Non-null only while registered; it is set and cleared inside the pendingToasts lock.
     */
    BroadcastReceiver screenOffReceiver;

    /**
     * Shortcut for a short plain-text toast of the default type 1; empty or null text shows
     * nothing.
     */
    public static void showText(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastBuilder builder = new ToastBuilder(msg);
            builder.useLogoLayout = false;
            builder.duration = 0;
            ToastManager.getInstance().show(builder);
        }
    }
}
