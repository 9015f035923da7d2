/*
 * Stand-in for Universal-Image-Loader's ImageLoader (com.nostra13.universalimageloader, not served):
 * the app only configures it at start-up, so it keeps the configuration it is given, once.
 */
package com.nostra13.universalimageloader.core;

public class ImageLoader {

    private static volatile ImageLoader instance;

    private ImageLoaderConfiguration configuration;

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** The first configuration wins; a later init is ignored, as in the library. */
    public synchronized void init(ImageLoaderConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
        }
        if (this.configuration == null) {
            this.configuration = configuration;
        }
    }
}
