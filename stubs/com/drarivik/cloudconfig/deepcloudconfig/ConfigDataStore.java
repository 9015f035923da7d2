package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;

import com.drarivik.cloudconfig.core.CloudConfigEnv;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cloud-config SDK (not served): the local store of config values.
 * The store is the file cloudconfig/config.json in the app's files directory (first filled from
 * the asset "cloudconfig.json" when the app ships one):
 * {"version": 3, "configs": [{"type": 3, "section": "qugame_switch", "data": {"signin_switch": "1"}}]}.
 * reload() reads it again; save() replaces it (what a pull delivers).
 */
public final class ConfigDataStore {

    static final String STORE_DIR = "cloudconfig";
    static final String STORE_FILE = "config.json";
    static final String ASSET_NAME = "cloudconfig.json";

    private static final ConfigDataStore INSTANCE = new ConfigDataStore();

    private List<ConfigInfo> configs = Collections.emptyList();
    private int version;
    private boolean loaded;

    private ConfigDataStore() {
    }

    public static ConfigDataStore getInstance() {
        return INSTANCE;
    }

    static File storeFile(Context context) {
        return new File(new File(context.getFilesDir(), STORE_DIR), STORE_FILE);
    }

    /**
     * The entries of the section with the given type; empty when there are none.
     */
    public synchronized List<ConfigInfo> getConfigs(Integer type, String section) {
        if (!loaded) {
            reload();
        }
        List<ConfigInfo> result = new ArrayList<ConfigInfo>();
        for (ConfigInfo info : configs) {
            if ((type == null || info.type == type) && info.section.equals(section)) {
                result.add(info);
            }
        }
        return result;
    }

    public synchronized int getVersion() {
        if (!loaded) {
            reload();
        }
        return version;
    }

    /**
     * Reads the store again; a missing or unreadable store gives no entries and version 0.
     */
    public synchronized void reload() {
        Context context = CloudConfigEnv.getContext();
        List<ConfigInfo> list = new ArrayList<ConfigInfo>();
        int newVersion = 0;
        if (context != null) {
            String text = readStore(context);
            if (text != null) {
                try {
                    JSONObject root = new JSONObject(text);
                    newVersion = root.optInt("version", 0);
                    JSONArray array = root.optJSONArray("configs");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Object data = item.opt("data");
                        list.add(new ConfigInfo(item.optInt("type", 3), item.optString("section"),
                                data == null ? "{}" : data.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    list.clear();
                    newVersion = 0;
                }
            }
            loaded = true;
        }
        configs = list;
        version = newVersion;
    }

    /**
     * Replaces the store with the given text (the format above) and reloads it.
     */
    public synchronized void save(String json) throws IOException {
        Context context = CloudConfigEnv.getContext();
        File file = storeFile(context);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(json.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        reload();
    }

    private static String readStore(Context context) {
        try {
            File file = storeFile(context);
            if (file.isFile()) {
                return readAll(new FileInputStream(file));
            }
            return readAll(context.getAssets().open(ASSET_NAME));
        } catch (IOException e) {
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The store as text, for the about page.
     */
    public synchronized String dump() {
        StringBuilder sb = new StringBuilder("v").append(version);
        for (ConfigInfo info : configs) {
            sb.append(' ').append(info.section).append('=').append(info.d);
        }
        return sb.toString();
    }
}
