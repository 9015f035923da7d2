package com.melratec.game.ad.data.remote;

/**
 * GameAdDataService obtains game advertisement ID Network data requests
 */

public final class GameAdDataService {

    /**
     * A source that GETs the url once per subscription and emits the body text.
     */
    public GameAdDataService$1 fetchContent(String url) {
        return new GameAdDataService$1(this, url);
    }
}
