package com.pelvito.sdk.marker;

/**
 * Description : marker interface, declares no methods
 */
public interface Marker {
}
