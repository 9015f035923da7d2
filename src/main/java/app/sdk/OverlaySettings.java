package app.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.sdk.config.SdkSettings;

/**
 * Overlay-window policy of this device, from its API level and the overlay permission.
 * Since API 26 apps may no longer add system-alert or toast windows, and since API 25 toast
 * windows are time-limited.
 */
final class OverlaySettings implements SdkSettings {

    private final Context context;

    OverlaySettings(Context context) {
        this.context = context;
    }

    @Override
    public boolean preferToastWindow() {
        return !canShowSystemAlert();
    }

    @Override
    public boolean hasFirstOverlayRestriction() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public boolean hasSecondOverlayRestriction() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    @Override
    public boolean hasThirdOverlayRestriction() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public boolean hasFourthOverlayRestriction() {
        return false;
    }

    @Override
    public boolean canShowSystemAlert() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }

    @Override
    public boolean isToastWindowDisabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
