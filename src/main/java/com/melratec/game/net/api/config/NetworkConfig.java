package com.melratec.game.net.api.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention is required because the values are read from method annotations while the call
 * adapter is being chosen.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetworkConfig {

    boolean retry() default false;

    int maxRetries() default 0;

    /**
     * Timeouts are in milliseconds; 60 * 1000L is 60 seconds.
     */
    long readTimeout() default 60 * 1000L;

    long writeTimeout() default 60 * 1000L;

    long connectTimeout() default 60 * 1000L;
    
}
