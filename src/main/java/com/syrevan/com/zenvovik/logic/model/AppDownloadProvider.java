/*
 * Empty subclass of the support-library FileProvider. It serves content URIs exactly as
 * FileProvider does.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.support.v4.content.FileProvider;

public class AppDownloadProvider extends FileProvider {
}
