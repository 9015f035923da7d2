package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.os.StatFs;

import java.io.File;

public final class StorageUtil {
    /**
     * @param dir the directory to inspect
     * @return StorageSpace of the directory, or null if dir is null or cannot be inspected
     */
    public static StorageSpace getStorageSpace(File dir) {
        if (dir == null) {
            return null;
        }
        StatFs fs;
        try {
            // StatFs throws for paths that cannot be inspected, and that case returns null.
            fs = new StatFs(dir.getPath());
        } catch (Exception e) {
            return null;
        }
        long availableBlocks = StatFsCompat.getAvailableBlocksCompat(fs);
        long blockCount = StatFsCompat.getBlockCountCompat(fs);
        long blockSize = StatFsCompat.getBlockSizeCompat(fs);

        StorageSpace space = new StorageSpace();
        // For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes.
        space.totalBytes = blockCount * blockSize;
        space.availableBytes = availableBlocks * blockSize;
        // Available space is clamped so it never exceeds the total.
        if (space.totalBytes < space.availableBytes) {
            space.availableBytes = space.totalBytes;
        }
        return space;
    }
}
