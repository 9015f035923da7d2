/*
 * Holds one shared PriorityThreadPool whose threads are named HttpThreadUtils- plus a counter; the
 * holder class creates it on first use of getInstance().
 */
package com.melratec.game.http.thread;

public final class HttpThreadUtils extends PriorityThreadPool {

    protected HttpThreadUtils() {
        super("HttpThreadUtils-");
    }

    public static final class InstanceHolder {
        private static final HttpThreadUtils instance = new HttpThreadUtils();

        public static HttpThreadUtils getInstance() {
            return instance;
        }
    }

}
