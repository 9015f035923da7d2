/*
 * Builds the image loader's global configuration in a task posted by ImageLoaderModule. Downloads
 * go through BaseImageDownloader on the module's context, and debug logs are written only when
 * AppLog debugging is on. The finished configuration is then handed to the ImageLoader singleton.
 */
package com.melratec.game.main.app.module;

import com.drarivik.log.AppLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

final class ImageLoaderConfigurer implements Runnable {

    private final ImageLoaderModule module;

    ImageLoaderConfigurer(ImageLoaderModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        ImageLoaderModule self = module;
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(self.appContext);
        config.imageDownloader(new BaseImageDownloader(self.appContext));
        // LIFO starts the most recently queued load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        if (AppLog.isDebugEnabled()) {
            config.writeDebugLogs();
        }

        // build() fills every setting left unset with the image loader's defaults; the
        // configuration is handed over only after that.
        ImageLoader.getInstance().init(config.build());
    }
}
