/*
 * Shows the same ad prompt as a full Activity. startInUi and startInService store the ad and
 * callback in static fields and then start one of the two empty subclasses. onCreate reads that
 * state, picks the rich or plain layout, sizes the dialog box and fills the title and message from
 * the intent extras. The buttons report 1 or 2 and finish, back reports 3, and onDestroy clears
 * the static state unless a newer launch has replaced it.
 */
package com.cmcm.ad.adhandlelogic.impls;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.data.dataProvider.adlogic.device.NetworkUtil;
import com.cmcm.ad.engine.ad.AdItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AdDialogActivity extends Activity {
	/**
	 * These are static so the launcher can hand objects over without the Intent. A second launch
	 * before the first activity finishes overwrites them, and the older activity's buttons then
	 * report to the newer callback.
	 */
	protected static AdItem adInfo;
	protected static DialogResultCallback callback;
	/**
	 * Holds the callback seen at creation. onDestroy compares it with the static one to tell
	 * whether a later launch has replaced it.
	 */
	private DialogResultCallback shownCallback;

	private TextView msgView;
	private TextView titleView;
	private RelativeLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android 8.0上透明Activity不允许固定方向，先清除方向设置
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
			// This runs before super.onCreate, so the orientation in the activity's private
			// ActivityInfo is already unspecified when the base class handles it. A reflection
			// failure is only printed.
			try {
				Field field  = Activity.class.getDeclaredField("mActivityInfo");
				field.setAccessible(true);
				ActivityInfo activityInfo = (ActivityInfo) field.get(this);
				activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
				field.setAccessible(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onCreate(savedInstanceState);
		shownCallback = callback;
		//不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams attr = getWindow()
					.getAttributes();
			attr.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			attr.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			getWindow().setAttributes(attr);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		View view;
		// The rich layout needs both a stored ad and Wi-Fi. In the plain layout only the
		// background colour is set here; the title and message views may be missing from the rich
		// layout, hence the null checks below.
		if (adInfo != null && NetworkUtil.isWifiReady(this)) {
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_new_xiaomi_ad_dialog, null);
			AdDialog.bindView(getApplicationContext(),adInfo,view);
		} else {
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_adsdk_ad_dialog, null);
			View background = view.findViewById(R.id.adsdk_ad_dialog_background);
			background.setBackgroundColor(getResources().getColor(R.color.adsdk_dialog_background));
		}
		setContentView(view);
		this.rootLayout = (RelativeLayout) findViewById(R.id.rl_dialog);
		msgView = (TextView) findViewById(R.id.tv_dialog_msg);
		titleView = (TextView) findViewById(R.id.tv_dialog_title);
		findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(callback != null) {
					callback.onDialogResult(1);
				}
				finish();
			}
		});

		findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(callback != null) {
					callback.onDialogResult(2);
				}
				finish();
			}
		});

		// Screens larger than 240 by 320 pixels get a box 315 dp wide, for example 945 px at
		// density 3; smaller screens use their full pixel width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (rootLayout != null) {

			ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
			if (width > 240 && height > 320) {
				layoutParams.width = (int) (density * 315);
			} else {
				layoutParams.width = width;
			}
			rootLayout.setLayoutParams(layoutParams);
		}
		if (getIntent() != null) {
			String msg = getIntent().getStringExtra("key_msg");
			String title = getIntent().getStringExtra("key_title");
			if (!TextUtils.isEmpty(msg) && msgView != null) {
				msgView.setText(msg);
			}
			if (!TextUtils.isEmpty(title) && titleView != null) {
				titleView.setText(title);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// The activity finishes first and then reports 3. The callback is read from the static
		// field, so it may belong to a newer launch.
		super.onBackPressed();
		if(callback != null) {
			callback.onDialogResult(3);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static state so the ad item and callback are not kept once the activity is
		// gone, unless a later start has already replaced them.
		if (callback == shownCallback) {
			adInfo = null;
			callback = null;
		}

	}


	/**
	 * Both launchers are synchronized on the class so the two static fields are written together.
	 * FLAG_ACTIVITY_NEW_TASK lets them start from a non-Activity context. They differ only in
	 * which subclass they start.
	 */
	public static synchronized void startInUi(Context context, AdItem adInfo, String msg, String title, DialogResultCallback callback) {
		if (context == null) {
			return;
		}
		AdDialogActivity.adInfo = adInfo;
		AdDialogActivity.callback = callback;
		Intent intent = new Intent(context, AdDownloadTipActivityInUi.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("key_msg", msg);
		intent.putExtra("key_title", title);
		context.startActivity(intent);
	}

	public static synchronized void startInService(Context context, AdItem adInfo, String msg, String title, DialogResultCallback callback) {
		if (context == null) {
			return;
		}
		AdDialogActivity.callback = callback;
		AdDialogActivity.adInfo = adInfo;
		Intent intent = new Intent(context, AdDownloadTipActivityInService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("key_msg", msg);
		intent.putExtra("key_title", title);
		context.startActivity(intent);
	}

	/**
	 * Gets the theme's window attributes through the internal styleable array and passes them to
	 * the hidden static ActivityInfo.isTranslucentOrFloating, both found by reflection. Any
	 * failure yields false, and the TypedArray is recycled in every case.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private boolean isTranslucent() {
		boolean isTranslucent = false;
		TypedArray ta = null;
		try {
			int[] R_styleable_Window = (int[]) (Class.forName("com.android.internal.R$styleable")
					.getField("Window").get(null));
			ta = obtainStyledAttributes(R_styleable_Window);
			Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
			m.setAccessible(true);
			isTranslucent = (boolean) m.invoke(null, ta);
			m.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ta != null) {
				ta.recycle();
			}
		}
		return isTranslucent;
	}

}
