package app.sdk.config;

/**
 * Reports a caught exception to the crash handler.
 */
public interface ModuleConfig {

    void reportException(Throwable exception, String message);
}
