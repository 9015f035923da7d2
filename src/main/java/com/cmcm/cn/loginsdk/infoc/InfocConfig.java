/*
 * Provides the context, enabled flag, product name and reporter setting.
 */
package com.cmcm.cn.loginsdk.infoc;

import android.content.Context;

public interface InfocConfig {

	Context getContext();

	Boolean isEnabled();

	String getProductName();

	InfocClient.InfocConfigNames getReporter();
}
