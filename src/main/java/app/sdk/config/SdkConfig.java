package app.sdk.config;

/**
 * SDK-wide configuration handed out by GameSdk.getSdkConfig(); it declares no values yet.
 */
public interface SdkConfig {
}
