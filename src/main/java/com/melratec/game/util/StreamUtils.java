package com.melratec.game.util;

import com.melratec.game.net.common.util.Preconditions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    /**
     * Copy to local.
     * 保存文件到本地
     *
     * @param in  the source stream
     * @param out the target file stream
     * @throws IOException the io exception
     */
    public static final void copy(InputStream in, FileOutputStream out) throws IOException {
        in = Preconditions.checkNotNull(in);
        out = Preconditions.checkNotNull(out);
        byte[] buffer = new byte[8192];
        int len;
        try {
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

}
