/*
 * Stand-in for Universal-Image-Loader's QueueProcessingType (not served).
 */
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
    FIFO, LIFO
}
