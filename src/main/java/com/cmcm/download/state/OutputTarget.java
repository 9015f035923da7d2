/*
 * Groups a destination path, its open output stream and an int flags value into one mutable
 * holder.
 */
package com.cmcm.download.state;

import java.io.FileOutputStream;

public final class OutputTarget {
    public String path;
    public FileOutputStream stream;
    public int flags;

    public OutputTarget(String path, FileOutputStream stream, int flags) {
        this.path = path;
        this.stream = stream;
        this.flags = flags;
    }

}
