/*
 * An empty FileProvider subclass; all behaviour comes from the support-library parent.
 */
package com.cmcm.ad.provider;

import android.support.v4.content.FileProvider;

public class ADInstallFileProvider extends FileProvider {
}
