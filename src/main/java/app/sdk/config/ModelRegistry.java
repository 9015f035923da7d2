package app.sdk.config;

/**
 * Which process this is.
 */
public interface ModelRegistry {

    String getProcessName();

    boolean isDogProcess();
}
