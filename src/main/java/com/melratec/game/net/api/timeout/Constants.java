/*
 * Milliseconds: the unit in which NetworkConfig timeouts are applied to OkHttp builders.
 */
package com.melratec.game.net.api.timeout;

import java.util.concurrent.TimeUnit;

public final class Constants {
    public static final TimeUnit TIMEOUT_UNIT = TimeUnit.MILLISECONDS;
}
