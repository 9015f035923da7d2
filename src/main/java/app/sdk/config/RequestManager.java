package app.sdk.config;

/**
 * Key/value store of the app's settings. CoreModule implements it over GlobalPref; GameSdk holds
 * the one instance as requestManager.
 */
public interface RequestManager {

    void putString(String name, String value);

    String getString(String name, String defValue);

    void putSecureString(String name, String value);

    String getSecureString(String name, String defValue);

    void putInt(String name, int value);

    int getInt(String name, int defValue);

    void setFlag(String name);

    int getFlag(String name);

    void putBoolean(String key, boolean value);

    void setAccessToken(String accessToken);

    void setLoggedIn(boolean loggedIn);

    boolean isLoggedIn();

    void setWechatLoggedIn(boolean loggedIn);

    boolean isWechatLoggedIn();

    void setWechatSid(String sid);

    String getWechatSid();

    void setWechatOpenId(String openId);

    String getWechatOpenId();

    void setPhoneNumber(String phoneNumber);

    String getPhoneNumber();

    void setBoolean(String key, boolean value);

    boolean getBoolean(String key);

    boolean getBooleanValue(String key);

    void putLong(String key, long value);

    long getLong(String key);

    long getSecureLong(String key);

    /**
     * Format version of the data kept under a key (the format written today).
     */
    int DATA_VERSION = 1;

    /**
     * Format version stored under the key; 0 when none was stored.
     */
    default int getVersion(String key) {
        return getInt(key, 0);
    }

    /**
     * Marks the data under the key as written in today's format (DATA_VERSION).
     */
    default void updateVersion(String key) {
        putInt(key, DATA_VERSION);
    }

    /**
     * Android ID of this device, or "" when there is none.
     */
    default String getDeviceId() {
        android.content.Context context = app.sdk.GameSdk.getInstance().appContext;
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
