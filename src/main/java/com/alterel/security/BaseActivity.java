/*
 * Base class for plain activities that ties each lifecycle step to shared app services. onCreate
 * checks the launch intent, hides the title bar, optionally applies immersive status-bar styling
 * and starts the game SDK's reporting, while onStart, onStop and onDestroy each notify
 * AntivirusHub after the framework call. On each resume a PermissionChecker2, built with the
 * instance, finishes the activity if a subclass that lists required permissions lacks one. Every
 * way of setting or adding content reapplies the status-bar fit afterwards.
 */
package com.alterel.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.sdk.GameSdk;
import com.alterel.security.util.IntentChecker;
import com.alterel.security.util.StatusBarUtil;
import ks.cm.antivirus.core.AntivirusHub;

import java.util.concurrent.RejectedExecutionException;

public class BaseActivity extends Activity implements ScreenPolicy {

    /**
     * Built during instance initialisation; the instanceof check in its constructor sees the
     * runtime class, so a subclass that implements PermissionProvider is picked up.
     */
    private PermissionProvider.PermissionChecker2 permissionChecker = new PermissionProvider.PermissionChecker2(this);

    /**
     * Read once in onCreate, so a subclass must set it before then, for example in its own field
     * initializer or constructor, to skip the immersive styling.
     */
    protected boolean enforcePermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentChecker.hasSecurityCheckExtra(getIntent());

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (enforcePermission) {
            StatusBarUtil.applyImmersive(this);
        }

        // A RejectedExecutionException from starting the report is swallowed, so a refused
        // background submission does not abort creation of the activity.
        try {
            final GameSdk gameSdk = GameSdk.getInstance();
            gameSdk.modelFactory.startReport();
        } catch (RejectedExecutionException e) {
            // ignored
        }

        AntivirusHub.getInstance().onActivityCreated();
    }

    @Override
    protected void onResume() {
        super.onResume();

        permissionChecker.checkPermissions(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly through finish() instead of the framework's default
        // back handling.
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        IntentChecker.hasSecurityCheckExtra(intent);
    }

    /**
     * Both ScreenPolicy answers are fixed and final here, disabled and with no id array, so
     * subclasses cannot change them.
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
        // Runs after the content is in place, and each of the four content methods does the same,
        // so no route to the content skips the status-bar fit.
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
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        StatusBarUtil.applyFitsSystemWindows(this);
    }

}
