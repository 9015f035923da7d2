package app.sdk.infoc.base;

import app.sdk.GameSdk;

/**
 * One row of a stats table: a subclass names the table and gives the row as its toString()
 * ("k=v&k=v"). Rows go out through the app's stats pipeline (GameSdk's modelFactory).
 */
public abstract class BaseReport {

    public abstract String getTableName();

    /**
     * Sends the row; direct sends it at once instead of with the next batch.
     */
    public void submit(boolean direct) {
        GameSdk.getInstance().modelFactory.report(getTableName(), toString(), direct);
    }

    public void report() {
        submit(true);
    }

    public void report(boolean direct) {
        submit(direct);
    }

    public void send() {
        report();
    }
}
