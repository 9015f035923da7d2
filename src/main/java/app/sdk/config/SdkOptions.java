package app.sdk.config;

import android.content.Context;

/**
 * The application's contexts.
 */
public interface SdkOptions {

    Context getAppContext();

    Context getBaseAppContext();
}
