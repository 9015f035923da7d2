/*
 * Reads the whole state file as one string, parses it with Gson into a map from game id to
 * GameResourceMeta, and returns it as a single-item Observable for a flatMap step.
 */
package com.melratec.game.main.game.resmanager;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import ks.cm.antivirus.common.util.IoUtils;

public final class GameMetaLoader implements Function<File, Observable<ArrayMap<String, GameResourceMeta>>> {

    private final GameResourceManager manager;

    @Override public Observable<ArrayMap<String, GameResourceMeta>> apply(File o) throws IOException {
        File stateFile = o;
        String content = IoUtils.readStreamToString(new FileInputStream(stateFile));
        // The anonymous TypeToken keeps the generic arguments, so Gson builds GameResourceMeta
        // values rather than plain maps.
        Type type = new TypeToken<ArrayMap<String, GameResourceMeta>>() {}.getType();
        ArrayMap<String, GameResourceMeta> metas = new Gson().fromJson(content, type);
        // Gson returns null for an empty file, and Observable.just rejects null, so an empty map
        // is emitted instead.
        if (metas == null) {
            metas = new ArrayMap<String, GameResourceMeta>();
        }
        return Observable.just(metas);
    }

    public GameMetaLoader(GameResourceManager manager) {this.manager = manager;}
}
