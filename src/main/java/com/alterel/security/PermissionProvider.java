/*
 * Lets an activity declare the permissions it needs; PermissionChecker2, bound to that activity
 * when constructed, closes it on resume when any of them is denied.
 */
package com.alterel.security;

import android.app.Activity;

import ks.cm.antivirus.common.util.PermissionUtil;

/**
 * 需要检查基本权限的组件可以实现此接口，在 onResume 时检查权限，如有权限未授予则关闭该 Activity。
 *
 */
public interface PermissionProvider {
	String[] getPermissions();

	final class PermissionChecker2 {
		private PermissionProvider provider = null;
		private boolean permissionsGranted = true;

		public PermissionChecker2(Activity activity) {
			if (activity instanceof PermissionProvider) {
				provider = (PermissionProvider) activity;
			}
		}

		public final void checkPermissions(Activity activity) {
			if (null == provider) return;

			// Reset on each check so the flag reflects only the latest result.
			permissionsGranted = true;

			String[] permissions = provider.getPermissions();
			// A null or empty list counts as nothing to check, leaving the flag true.
			if (permissions == null || permissions.length == 0) {
				return;
			}

			// Example: two permissions listed and one denied, the filter returns one entry and the
			// activity is finished.
			String[] lackedPermissions = PermissionUtil.filterDeniedPermissions(activity, permissions);
			if (lackedPermissions.length != 0) {
				permissionsGranted = false;
				activity.finish();
			}
		}
	}
}
