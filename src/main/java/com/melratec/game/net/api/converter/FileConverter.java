/*
 * Converts a download response into a file in the app cache directory. It reads the body's
 * delegate field by reflection and proceeds only if that is a ProgressResponseBody with a
 * non-empty url. The body is copied to a temporary file that is then renamed, so the final name
 * appears only after the copy ends. Unmatched bodies and a failed rename give null, and any
 * exception is rethrown as an IOException.
 */
package com.melratec.game.net.api.converter;

import android.text.TextUtils;

import com.melratec.game.progress.ProgressResponseBody;
import com.melratec.game.util.StreamUtils;
import app.sdk.GameSdk;
import com.melratec.game.common.base.util.FileUtils;
import com.melratec.game.net.common.util.Preconditions;
import com.melratec.game.net.common.util.ReflectionUtils;

import retrofit2.Converter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import okhttp3.ResponseBody;

final class FileConverter implements Converter<ResponseBody, File> {
    @Override 
    public final File convert(ResponseBody body) throws IOException {
        return saveToFile(body);
    }

    private static File saveToFile(ResponseBody body) throws IOException {
        if (body == null || body.byteStream() == null) {
            return null;
        }
        try {
            Object field = ReflectionUtils.getField(body, "delegate");
            if (field instanceof ProgressResponseBody) {
                String url = ((ProgressResponseBody) field).url;
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                InputStream src = body.byteStream();
                File dir = FileUtils.getCacheDir(GameSdk.getInstance().appContext);
                // The name is a random UUID plus the extension of the url's last path segment:
                // ".../maps/level1.png" gives "<uuid>.png" and the temp file "<uuid>.png.tmp";
                // with no dot the name ends in a bare dot.
                StringBuilder nameBuilder = new StringBuilder(UUID.randomUUID().toString())
                        .append(".");
                Preconditions.checkNotNull(url);
                // keep the extension of the source file name, if any
                String urlFileName = new File(url).getName();
                int dotIndex = urlFileName.lastIndexOf('.');
                String extension;
                if (dotIndex == -1) {
                    extension = "";
                } else {
                    extension = urlFileName.substring(dotIndex + 1);
                }
                String name = nameBuilder.append(extension).toString();
                String tmpName = name + ".tmp";
                File tmpFile = new File(dir, tmpName);
                File destFile = new File(dir, name);
                StreamUtils.copy(src, new FileOutputStream(tmpFile));
                // renameTo returns false rather than throwing, and that becomes a null result.
                if (tmpFile.renameTo(destFile)) {
                    return destFile;
                }
                return null;
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex);
        }
    }
}
