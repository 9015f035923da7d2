/*
 * Base screen class that finds, by resource name, the view for each key in the shared
 * ButtonActionMap click-action map and gives it a click listener. The lifecycle overrides only
 * call the superclass.
 */
package com.cmic.sso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cmic.sso.sdk.utils.ResourceUtils;
import com.cmic.sso.sdk.utils.action.ButtonActionMap;

import java.util.HashMap;
import java.util.Set;

/**
 * @Description 界面基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 遍历注册的button，并设置监听事件
	 * @param context
	 */
	protected final void bindClickListeners(final Context context) {
		final HashMap actions = ButtonActionMap.Holder.INSTANCE.clickActions;
		for (final String key : (Set<String>) actions.keySet()) {
			// Each key has its own try block, so a key with no matching view only skips that key
			// and the loop continues.
			try {
				final int resId = ResourceUtils.getId(this, key);
				findViewById(resId).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actions.get(key);
						context.getApplicationContext();
					}
				});
			} catch (Exception e) {
				e.toString();
			}
		}
	}


}
