/*
 * Subclasses the support-library FileProvider as is, adding no behavior.
 */
package com.cmcm.ad.widget;

import android.support.v4.content.FileProvider;

public class AdFileProvider extends FileProvider {
}
