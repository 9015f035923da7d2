package app.sdk.config;

/**
 * Cloud-config values by category and key.
 */
public interface ModuleRegistry {

    String getString(String category, String key);

    int getInt(String category, String key, int defValue);
}
