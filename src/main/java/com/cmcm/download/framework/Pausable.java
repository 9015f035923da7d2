package com.cmcm.download.framework;

/**
 * represent that the object downloading would be paused.
 */
public interface Pausable {

    /**
     * Check whether the object is paused.
     */
    boolean isPaused();

}
