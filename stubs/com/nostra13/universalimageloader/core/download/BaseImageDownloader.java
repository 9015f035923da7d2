/*
 * Stand-in for Universal-Image-Loader's BaseImageDownloader (not served): the downloader the app
 * hands to the configuration; it keeps the application context.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;

public class BaseImageDownloader {

    protected final Context context;

    public BaseImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }
}
