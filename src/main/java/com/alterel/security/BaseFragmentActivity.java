/*
 * Fragment-capable counterpart of BaseActivity with the same intent check, optional immersive
 * styling, game SDK report start, AntivirusHub lifecycle notifications and permission check on
 * resume. It does not request a title-less window. It also catches a NullPointerException from the
 * SDK start and any exception from the onStop notification, and it sets full-screen layout flags
 * on every resume. The class is abstract and leaves getIds to subclasses, while isEnabled returns
 * false but may be overridden.
 */
package com.alterel.security;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import app.sdk.GameSdk;
import com.alterel.security.util.IntentChecker;
import com.alterel.security.util.StatusBarUtil;
import ks.cm.antivirus.core.AntivirusHub;

import java.util.concurrent.RejectedExecutionException;

public abstract class BaseFragmentActivity extends FragmentActivity implements ScreenPolicy {

	private boolean firstResume = true;

	private PermissionProvider.PermissionChecker2 permissionChecker = new PermissionProvider.PermissionChecker2(this);

	/**
	 * Checked once in onCreate; a subclass sets it to false before creation to skip the immersive
	 * styling.
	 */
	protected boolean enforcePermission = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentChecker.hasSecurityCheckExtra(getIntent());

		if (enforcePermission) {
			StatusBarUtil.applyImmersive(this);
		}

		// Besides a refused background task, a NullPointerException along the SDK call chain, such
		// as a null instance or modelFactory, is printed and creation continues.
		try {
			final GameSdk gameSdk = GameSdk.getInstance();
			gameSdk.modelFactory.startReport();
		} catch (RejectedExecutionException ignored) {
			// ignored
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		AntivirusHub.getInstance().onActivityCreated();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set on every resume: LAYOUT_FULLSCREEN lets content draw under the status bar and
		// LAYOUT_STABLE keeps the reported insets steady as system bars show or hide.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		if (firstResume) {
			firstResume = false;
		}

		permissionChecker.checkPermissions(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();

		AntivirusHub.getInstance().onActivityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An exception from the hub is printed instead of thrown, so stopping the activity does
		// not fail here.
		try {
			AntivirusHub.getInstance().onActivityStopped();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AntivirusHub.getInstance().onActivityDestroyed();
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);

		// Applied after the content is set, and each content method repeats it.
		StatusBarUtil.applyFitsSystemWindows(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);

		StatusBarUtil.applyFitsSystemWindows(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);

		StatusBarUtil.applyFitsSystemWindows(this);
	}

	@Override
	public void addContentView(final View view, final ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
		StatusBarUtil.applyFitsSystemWindows(this);
	}
}
