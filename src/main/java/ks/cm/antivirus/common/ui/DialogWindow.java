/*
 * Keeps one process-wide overlay window that shows a single caller-supplied view directly through
 * the WindowManager: centred, full width, as tall as its content, with the screen behind dimmed.
 * The application context comes from the SDK options when the instance is built. show and hide
 * only queue work on the main looper, so the actual add and remove run later on the UI thread, in
 * posting order. The shown flag and currentView are read and changed there, and while a view is
 * up, further show calls are ignored until a hide has run.
 */
package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.sdk.GameSdk;
import com.alterel.security.util.LazyValue;
import com.drarivik.log.AppLog;
import ks.cm.antivirus.common.util.MemoryTrimHelper;

public final class DialogWindow {
	/**
	 * Supplies the DialogWindow returned by getInstance; building it requires the SDK's
	 * application context to be available.
	 */
	private static LazyValue<DialogWindow> holder = new LazyValue<DialogWindow>() {
		protected final DialogWindow create() {
			return new DialogWindow();
		}
	};

	public static DialogWindow getInstance() {
		return holder.get();
	}

	/**
	 * Becomes true after a successful addView and false after a successful removeView; the default
	 * InflatedDialog delegate reads it directly as its isShowing answer.
	 */
	boolean shown = false;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View currentView;
	private DialogInterface.OnDismissListener dismissListener;
	private Handler handler;

	private DialogWindow() {
		shown = false;
		Context context = GameSdk.getInstance().options.getAppContext();
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// TYPE_PHONE is only the starting type, since showView sets the type again before every
		// add; dimAmount 0.7 darkens the content behind on the 0-to-1 dim scale.
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		layoutParams.windowAnimations = android.R.style.Animation_Dialog;
		// Bound to the main looper, so window changes posted from any thread run on the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The lock covers only the posting; the checks run later in the Runnable. Two quick show calls
	 * are both queued, and after a successful first add the second sees shown true and returns.
	 */
	private synchronized void showView(final View view) {
		handler.post(new Runnable() {
			public void run() {
				if (shown || windowManager == null
						|| layoutParams == null)
					return;
				try {
					try {
						// A view still recorded from earlier is removed and its retain released
						// before the new one is attached; a failure here is only logged, and the
						// show goes on.
						if (currentView != null) {
							windowManager.removeView(currentView);
							MemoryTrimHelper.release("DialogWindow");
							currentView = null;
							dismissListener = null;
						}
					} catch (Exception ex) {
						Log.w("DialogWindow", "run: " + ex.getMessage());
					}
					if (layoutParams != null){
						// The type is chosen on each show: TYPE_TOAST when the SDK settings prefer
						// toast windows, otherwise TYPE_PHONE.
						layoutParams.type = GameSdk.getInstance().settings.preferToastWindow() ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;
					}
					currentView = view;
					// getClass() is evaluated inside the Runnable, so the tag holds the Runnable's
					// class name followed by the numeric type, such as 2002 for TYPE_PHONE or 2005
					// for TYPE_TOAST.
					String viewTag = getClass().getName() + "_" + layoutParams.type;
					currentView.setTag(viewTag);
					// The retain and shown = true run only after addView returns; if addView
					// throws, both are skipped and the outer catch reports the error.
					windowManager.addView(currentView, layoutParams);
					MemoryTrimHelper.retain("DialogWindow");
					shown = true;
					if (AppLog.isDebugEnabled()) {
						Log.d("DialogWindow", "Window showed");
					}
				} catch (Exception ex) {
					if (AppLog.isDebugEnabled()) {
						Log.e("DialogWindow", "Window show failed : " + ex.toString());
					}
					ex.printStackTrace();
				}
			}
		});
	}

	public final synchronized void show(View view) {
		// layoutParams is shared by all shows, so the position is reset to the centre with no
		// offset before each one.
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		showView(view);
	}

	/**
	 * Removal is queued for the main thread, and the dialog argument is used only to notify the
	 * dismiss listener; the Runnable does nothing if no view is showing when it runs.
	 */
	public final synchronized void hide(final DialogInterface dialog) {
		handler.post(new Runnable() {
			public final void run() {
				if (!shown || currentView == null || windowManager == null) return;
				if (dismissListener != null) {
					// The listener is told before removal is tried, so it still runs when
					// removeView then throws.
					dismissListener.onDismiss(dialog);
				}
				try {
					windowManager.removeView(currentView);
					MemoryTrimHelper.release("DialogWindow");
					shown = false;
					currentView = null;
					dismissListener = null;
					if (AppLog.isDebugEnabled()) {
						Log.d("DialogWindow", "Window hide");
					}
				} catch (Exception ex) {
					if (AppLog.isDebugEnabled()) {
						Log.e("DialogWindow", "Window hide failed : " + ex.toString());
					}
					ex.printStackTrace();
				}
			}
		});
	}
}
