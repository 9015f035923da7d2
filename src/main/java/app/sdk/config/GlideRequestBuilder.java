package app.sdk.config;

/**
 * Cloud switches and strings by category and key (GameSdk.getDefaultBuilder()).
 */
public interface GlideRequestBuilder {

    boolean isEnabled(String category, String key);

    String getString(String category, String key);

    default boolean getBoolean(String category, String key) {
        return isEnabled(category, key);
    }
}
