package app.sdk.config;

/**
 * Image-loading options of the app. Nothing is overridden today: every option keeps its default.
 */
public interface GlideModuleConfig {
}
