package com.melratec.game.crash.dump;

import com.alterel.security.util.FileBytesReader;
import com.alterel.security.util.HttpUploader;
import com.melratec.game.crash.MyCrashHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the newest crash file that carries the given dump key.
 */
public final class DumpUploader {
    static final String UPLOAD_URL = "https://reports.example/crash/dump";

    private final String dumpKey;
    private final String procName;

    public DumpUploader(String dumpKey, String procName) {
        this.dumpKey = dumpKey;
        this.procName = procName;
    }

    /**
     * Returns true when a crash file for the key was found and the server accepted it.
     */
    public boolean upload() {
        File[] files = MyCrashHandler.getInstance().listCrashFiles("crash_");
        if (files == null) {
            return false;
        }
        // listCrashFiles puts the newest file first.
        for (File file : files) {
            if (hasDumpKey(file)) {
                Map<String, String> fields = new HashMap<String, String>();
                fields.put("dumpkey", dumpKey);
                fields.put("procname", procName == null ? "" : procName);
                FileBytesReader reader = new FileBytesReader();
                reader.label = "dump";
                reader.file = file;
                return HttpUploader.upload(UPLOAD_URL, fields, reader, null);
            }
        }
        return false;
    }

    private boolean hasDumpKey(File file) {
        String marker = "dumpkey=" + dumpKey;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().equals(marker)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
