/*
 * Single shared PriorityThreadPool for the process, created when SingletonHolder is first used,
 * with worker threads named "HttpThreadUtils-" plus a count.
 */
package com.melratec.game.task;

public final class HttpThreadUtils extends PriorityThreadPool {

    protected HttpThreadUtils() {
        super("HttpThreadUtils-");
    }

    public static final class SingletonHolder {
        private static final HttpThreadUtils INSTANCE = new HttpThreadUtils();

        public static HttpThreadUtils getInstance() {
            return INSTANCE;
        }
    }
}
