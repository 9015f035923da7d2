package app.sdk.config;

/**
 * Overlay-window policy for dialogs shown outside an activity.
 */
public interface SdkSettings {

    boolean preferToastWindow();

    boolean hasFirstOverlayRestriction();

    boolean hasSecondOverlayRestriction();

    boolean hasThirdOverlayRestriction();

    boolean hasFourthOverlayRestriction();

    boolean canShowSystemAlert();

    boolean isToastWindowDisabled();
}
