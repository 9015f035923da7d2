/*
 * ListActivity base with the same lifecycle wiring as the other base activities. onCreate checks
 * the intent, always applies immersive styling, requests a title-less window and starts the game
 * SDK's report. The start, stop and destroy callbacks notify AntivirusHub, and onResume finishes
 * the activity when a permission listed by its subclass is denied. Unlike BaseActivity it has no
 * switch to turn the immersive styling off.
 */
package com.alterel.security;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.sdk.GameSdk;
import com.alterel.security.util.IntentChecker;
import com.alterel.security.util.StatusBarUtil;
import ks.cm.antivirus.core.AntivirusHub;

import java.util.concurrent.RejectedExecutionException;

public class CmsBaseListActivity extends ListActivity implements ScreenPolicy {

	private PermissionProvider.PermissionChecker2 permissionChecker = new PermissionProvider.PermissionChecker2(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentChecker.hasSecurityCheckExtra(getIntent());

		StatusBarUtil.applyImmersive(this);

		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A refused background submission is swallowed so the list screen still gets created.
		try {
			final GameSdk gameSdk = GameSdk.getInstance();
			gameSdk.modelFactory.startReport();
		} catch (RejectedExecutionException ignored) {
			// ignored
		}

		AntivirusHub.getInstance().onActivityCreated();
	}

	@Override
	protected void onResume() {
		super.onResume();

		permissionChecker.checkPermissions(this);
	}

	/**
	 * Fixed and final: the policy is disabled and there is no id array.
	 */
	@Override
	public final boolean isEnabled() {
		return false;
	}

	@Override
	public final int[] getIds() {
		return null;
	}

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);

		// Each content method reapplies the status-bar fit once the content is in place.
		StatusBarUtil.applyFitsSystemWindows(this);
	}

	@Override
	public void setContentView(final View view) {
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

	@Override
	public void onBackPressed() {
		// Back simply finishes the activity.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		AntivirusHub.getInstance().onActivityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();

		AntivirusHub.getInstance().onActivityStopped();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AntivirusHub.getInstance().onActivityDestroyed();
	}

}
