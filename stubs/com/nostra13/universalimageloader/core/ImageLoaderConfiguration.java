/*
 * Stand-in for Universal-Image-Loader's ImageLoaderConfiguration (not served): the builder calls the
 * app makes, with the library's defaults for what it leaves unset.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public final class ImageLoaderConfiguration {

    final Context context;
    final BaseImageDownloader downloader;
    final QueueProcessingType tasksProcessingType;
    final boolean writeLogs;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        downloader = builder.downloader != null ? builder.downloader : new BaseImageDownloader(builder.context);
        tasksProcessingType = builder.tasksProcessingType;
        writeLogs = builder.writeLogs;
    }

    public static class Builder {
        private final Context context;
        private BaseImageDownloader downloader;
        private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        private boolean writeLogs = false;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder imageDownloader(BaseImageDownloader imageDownloader) {
            this.downloader = imageDownloader;
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
            this.tasksProcessingType = tasksProcessingType;
            return this;
        }

        public Builder writeDebugLogs() {
            this.writeLogs = true;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
