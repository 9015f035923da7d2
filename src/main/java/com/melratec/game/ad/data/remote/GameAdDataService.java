package com.melratec.game.ad.data.remote;

/**
 * GameAdDataService obtains game advertisement ID Network data requests
 */

public final class GameAdDataService {
}
