/*
 * Wraps a view inflated from a layout resource as a DialogInterface and hands showing, dismissing
 * and state queries to a swappable delegate. The public constructor uses DefaultDialogDelegate,
 * which puts the view into a ContentDialog and picks an overlay window type when the context is
 * not an Activity. DEFAULT_DELEGATE instead goes through the shared DialogWindow and closes on the
 * back key. Callers such as SimpleAlertDialog read the package-private view and delegate fields
 * directly and call delegate.show with the dialog and its view.
 */
package ks.cm.antivirus.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.sdk.GameSdk;
import app.sdk.config.SdkSettings;
import com.alterel.security.res.R;
import com.drarivik.log.AppLog;

public class InflatedDialog implements DialogInterface{
	Context context;
	/**
	 * Null if inflation failed while debug logging is off; with debug logging on, the constructor
	 * throws instead.
	 */
	View view;

	DialogDelegate delegate;

	private InflatedDialog(Context context, int layoutResource, DialogDelegate delegate) {
		this.context = context;
		this.delegate = delegate;
		try{
			// A null parent means the root's XML layout parameters are not attached to any
			// container.
			view = LayoutInflater.from(this.context).inflate(layoutResource, null);
		}catch (InflateException e) {
			if(AppLog.isDebugEnabled()){
				Log.d(InflatedDialog.class.getSimpleName(), e.getMessage());
			}
		}
		
		// Inflation errors are only logged; the missing view becomes an exception only when AppLog
		// debug output is enabled.
		if(view == null && AppLog.isDebugEnabled()){
			throw new RuntimeException("No such layout");
		}
	}
	
	public InflatedDialog(Context context, int layoutResource) {
		this(context, layoutResource, new DefaultDialogDelegate(context));
	}

	public void cancel() {
		// only dismiss a dialog that is showing
		if (!delegate.isShowing()) {
			return;
		}
		delegate.dismiss(this);
	}

	public void dismiss() {
		// Unlike cancel, this forwards to the delegate whether or not the dialog is showing.
		delegate.dismiss(this);
	}

	/**
	 * Shows through the process-wide DialogWindow, so isShowing reports that window's state rather
	 * than whether this particular dialog is the one on screen.
	 */
	public static final DialogDelegate DEFAULT_DELEGATE = new DialogDelegate() {
		// Notified after a back-key dismissal whenever it is non-null.
		DialogInterface.OnKeyListener keyListener;

		public final boolean isShowing() {
			return DialogWindow.getInstance().shown;
		}

		public final void dismiss(InflatedDialog d) {
			DialogWindow.getInstance().hide(d);
		}
		public final void show(final InflatedDialog d, View view) {
			// The view must be focusable in touch mode to get key events, and the back-key
			// handling below depends on that.
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(new View.OnKeyListener() {
				public final boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the release of BACK dismisses, so one press gives one dismissal; the
					// down event and all other keys return false.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						dismiss(d);
						if (keyListener != null) {
							keyListener.onKey(d, keyCode, event);
						}
						return true;
					} else {
						return false;
					}
				}
			});
			DialogWindow.getInstance().show(view);
		}

		// This delegate ignores cancel listeners.
		public void setOnCancelListener(OnCancelListener listener) {}
	};

	/**
	 * Define a delegate to show a {@link InflatedDialog}
	 */
	public interface DialogDelegate {
		boolean isShowing();
		void dismiss(InflatedDialog d);
		void show(InflatedDialog d, View view);
		void setOnCancelListener(OnCancelListener listener);
	}

	/**
	 * Builds one ContentDialog around the view on the first show and reuses it afterwards; the
	 * stored listeners and flags are applied again on every show.
	 */
	public static final class DefaultDialogDelegate implements DialogDelegate {
		private ContentDialog dialog = null;
		private Context context;
		/**
		 * -1 means no explicit type; any other value is set after the overlay type chosen for
		 * non-Activity contexts, so it takes precedence.
		 */
		private int windowType = -1;
		private boolean cancelable = true;
		private OnCancelListener cancelListener;
		private boolean canceledOnTouchOutside;
		private OnDismissListener dismissListener;
		private OnShowListener showListener;
		private OnKeyListener keyListener;

		public DefaultDialogDelegate(Context context) {
			super();
			this.context = context;
		}

		public final boolean isShowing() {
			if (dialog == null) {
				return false;
			}
			return dialog.isShowing();
		}

		public final void dismiss(InflatedDialog d) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		
		/**
		 * Once the ContentDialog exists, the view passed on later calls is not used.
		 */
		public final void show(InflatedDialog d, View view) {
			if (dialog == null) {
				dialog = new ContentDialog(context, R.style.dialog, view);
			}
			dialog.padding = 10;
			Window window = dialog.window;
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = 0;
			wl.gravity = Gravity.CENTER;
			window.setAttributes(wl);
			// Without an Activity there is no window token, so an overlay window type is picked
			// from the SDK settings.
			if (!(context instanceof Activity)) {
				SdkSettings settings = GameSdk.getInstance().settings;
				boolean firstRestriction = settings.hasFirstOverlayRestriction();
				boolean secondRestriction = settings.hasSecondOverlayRestriction();
				boolean thirdRestriction = settings.hasThirdOverlayRestriction();
				boolean fourthRestriction = settings.hasFourthOverlayRestriction();
				// SYSTEM_ALERT is used when system alerts are allowed and either no overlay
				// restriction applies or toast windows are not preferred. Otherwise TYPE_TOAST is
				// used unless toast windows are disabled. For example, any restriction combined
				// with preferToastWindow true skips the first branch.
				if(((firstRestriction || secondRestriction || thirdRestriction || fourthRestriction) ? !settings.preferToastWindow() : true)
						&& settings.canShowSystemAlert()) {
					try {
						dialog.setWindowType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					} catch (Exception e) {
						// If the window type cannot be set, the dialog is not shown at all.
						return;
					}
				} else if (!settings.isToastWindowDisabled()) {
					try {
						dialog.setWindowType(WindowManager.LayoutParams.TYPE_TOAST);
					} catch (Exception e) {
						return;
					}
				}
			}
			if (-1 != windowType) {
				try {
					dialog.setWindowType(windowType);
				} catch (IllegalArgumentException e) {
					return;
				}
			}
			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}
			if (showListener != null) {
				dialog.setOnShowListener(showListener);
			}
			if (cancelListener != null) {
				dialog.setOnCancelListener(cancelListener);
			}
			if (keyListener != null) {
				dialog.setOnKeyListener(keyListener);
			}
			// Applied on every show, so flag and listener changes made between shows take effect
			// at the next one.
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setCancelable(cancelable);
			try {
				// No dialog is shown for an Activity that is finishing; an
				// IllegalArgumentException from show is printed and swallowed.
				if (dialog != null && ((context instanceof Activity)
				        ? (!((Activity) context).isFinishing()) : (true))) {
					dialog.show();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		public void setOnCancelListener(OnCancelListener listener) {
			if (dialog != null) {
				dialog.setOnCancelListener(listener);
			}
			// It is stored as well as applied, so a listener set before the first show reaches the
			// dialog when show creates it.
			cancelListener = listener;
		}
	}
}
