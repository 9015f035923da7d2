package com.melratec.game.crash.upload;

import com.alterel.security.util.FileBytesReader;
import com.alterel.security.util.HttpUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a zip of crash ("dump") or ANR ("anr") logs as a multipart POST.
 */
public final class ZipUploader {
    static final String UPLOAD_URL = "https://reports.example/crash/upload";

    /**
     * Returns true when the server accepted the file (reply code 0).
     */
    public static boolean upload(String fileName, String type, File zip) {
        if (zip == null || !zip.isFile()) {
            return false;
        }
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("name", fileName);
        fields.put("type", type);
        FileBytesReader reader = new FileBytesReader();
        reader.label = type;
        reader.file = zip;
        return HttpUploader.upload(UPLOAD_URL, fields, reader, null);
    }
}
