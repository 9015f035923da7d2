/*
 * An empty interface with no methods; implementing it adds no behavior.
 */
package com.cmcm.download.framework;

public interface DownloadMarker {

}
