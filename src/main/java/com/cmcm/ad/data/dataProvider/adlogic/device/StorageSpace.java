/*
 * Mutable holder for a total byte count and an available byte count, both starting at zero.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

public final class StorageSpace {
    public long totalBytes = 0;
    public long availableBytes = 0;
}
