package com.melratec.game.main.game.resmanager;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import d.b.g_2;
import d.b.d.e_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import ks.cm.antivirus.common.util.IoUtils;

public final class GameMetaLoader implements e_2 {

    private final GameResourceManager manager;

    /**
     * The input must be the state file. A missing file raises FileNotFoundException, and an empty
     * file makes Gson return null instead of a map.
     */
    @Override public Object a(Object o) throws IOException {
        File stateFile = (File) o;
        String content = IoUtils.readStreamToString(new FileInputStream(stateFile));
        Type type = new TypeToken<ArrayMap<String, GameResourceMeta>>() {}.getType();
        ArrayMap<String, GameResourceMeta> metas = new Gson().fromJson(content, type);
        return g_2.b(metas);
    }

    public GameMetaLoader(GameResourceManager manager) {this.manager = manager;}
}
