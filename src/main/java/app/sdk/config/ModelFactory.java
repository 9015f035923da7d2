package app.sdk.config;

/**
 * Stats pipeline: report sends one row of a table; startReport starts the periodic reporting.
 */
public interface ModelFactory {

    void report(String table, String data, boolean immediate);

    void startReport();
}
