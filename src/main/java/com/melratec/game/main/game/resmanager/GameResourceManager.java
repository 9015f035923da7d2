/*
 * Tracks which Cocos games are unpacked on disk and installs them from a downloaded zip. The metas
 * map, keyed by game id string, records each installed zip and is saved as JSON to
 * game_state.config; putMeta and removeMeta copy it, change the copy, republish it and save it
 * under the instance lock. isDownloaded and needsUpdate combine that map with the install
 * directory. download picks one of two RxJava chains based on needsUpdate, does the file work on
 * the io scheduler and delivers results on the main thread.
 */
package com.melratec.game.main.game.resmanager;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import app.sdk.GameSdk;
import com.alterel.security.util.Md5Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.drarivik.log.AppLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import ks.cm.antivirus.common.util.IoUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Get Cocos Game Arrive Path and File
 */
@SuppressWarnings ("WeakerAccess") public class GameResourceManager {

    // Cached after the first getStateFile call; saveMetas is what creates the file on disk.
    private File stateFile;
    // Package-visible so the helper consumers can reach per-game paths through the manager.
    GamePathProvider paths = new GamePathProvider();
    /**
     * GameId -> GameResourceMeta
     */
    public volatile ArrayMap<String, GameResourceMeta> metas;

    // Builds files/game/game_state.config, creating the game directory if needed but not the file
    // itself.
    public File getStateFile() {
        if (stateFile == null) {
            File dir = new File(GameSdk.getInstance().appContext.getFilesDir().getPath(), "game");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            stateFile = new File(dir, "game_state.config");
        }
        return stateFile;
    }

    // Example: a Cocos bean at version 4 with a stored meta version "3" gives true, and with "4"
    // gives false. A non-Cocos game always gives false.
    public static boolean shouldUseCocos(GameBean bean) {
        return bean.isCocosGame() && (!GameResourceManager.getInstance().isDownloaded(bean) || GameResourceManager.getInstance().needsUpdate(bean));
    }

    // The holder class defers construction to the first call, and class initialization makes it
    // happen once across threads.
    public static GameResourceManager getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final GameResourceManager instance = new GameResourceManager();
    }

    public static final void printError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private GameResourceManager() {
    }

    // A null bean is invalid. A zero id or null game data counts as dirty: it throws an Error in
    // debug builds and returns false otherwise.
    static boolean isValidBean(GameBean bean) {
        if (bean == null) {
            return false;
        }
        if (bean.getGameid() == 0 || bean.getGame_data() == null) {
            if (AppLog.isDebugEnabled()) {
                throw new Error(String.format(" GameBean %s has dirty data", bean.getTitle()));
            } else {
                return false;
            }
        }
        return true;
    }

    public final boolean isDownloaded(GameBean bean) {
        if (!isValidBean(bean)) {
            return false;
        }
        // Both a meta entry for the id and an existing install directory are required; files
        // without a meta, or a meta whose directory is gone, count as not downloaded.
        if (metas == null || metas.isEmpty() || !metas.containsKey(String.valueOf(bean.getGameid()))) {
            return false;
        }
        File map = getCocosFile(bean);
        return map.exists();
    }

    public final boolean needsUpdate(GameBean bean) {
        // A game that is not installed never needs an update, so a first install goes down
        // download's other branch.
        if (!isDownloaded(bean)) {
            return false;
        }
        GameResourceMeta meta = metas.get(String.valueOf(bean.getGameid()));
        // Reached when the id is present but mapped to a null value, which is treated as stale.
        if (meta == null) {
            return true;
        }
        // Bean version 5 against a stored "4" gives true; an equal or lower version gives false.
        return bean.getVersion() > Integer.parseInt(meta.getVersion());
    }

    /**
     * 校验 和 解压缩
     *
     * @param bean 要解压缩的 {@link GameBean}
     */
    @SuppressWarnings ("ResultOfMethodCallIgnored") public final void download(GameBean bean, Consumer<File> onArrive, Consumer<Throwable> onError) {
        // Update branch: verify the zip, move the current install to tmp, unzip in place, drop the
        // backup, record the meta, then emit the install directory.
        if (InstanceHolder.instance.needsUpdate(bean)) {
            // doOnError sees failures from every step above it, so CocosFileInstaller restores the
            // backup after a failed backup, unzip or cleanup, but not after a failure in the meta
            // step below it.
            Observable.just(bean).doOnNext(new PreDownloadVerifier(this)).doOnNext(new TmpFileMover(this)).doOnNext(new Consumer<GameBean>() {
                @Override
                public void accept(GameBean _bean) throws Exception {
                    if (paths == null) {
                        synchronized (GameResourceManager.class) {
                            if (paths == null) {
                                paths = new GamePathProvider();
                            }
                        }
                    }
                    String zip = _bean.getDownloadPath();
                    String path = paths.getCocosPath(_bean);
                    // Unzips straight into the install directory; in the update branch the old
                    // files have already been moved out.
                    IoUtils.unzip(new File(zip), new File(path));
                }
            }).doOnNext(new TmpFileCleaner(this)).doOnError(new CocosFileInstaller(this, bean)).doOnNext(new Consumer<GameBean>() {
                @Override
                public void accept(GameBean _bean) throws Exception {
                    String zip = _bean.getDownloadPath();
                    GameResourceMeta archive = new GameResourceMeta();
                    File file = new File(zip);
                    // The cast applies before the division, so a 4,000-byte zip stores 500, and a
                    // length above Integer.MAX_VALUE wraps before dividing.
                    archive.setSize((int) file.length() / 8);
                    archive.setGameId(String.valueOf(_bean.getGameid()));
                    archive.setMd5(Md5Utils.md5(file));
                    archive.setVersion(String.valueOf(_bean.getVersion()));
                    // Saves the whole map to disk on the io thread before the directory is
                    // emitted.
                    putMeta(String.valueOf(_bean.getGameid()), archive);
                }
            }).map(new Function<GameBean, File>() {
                @Override
                public File apply(GameBean bean) {
                    return getCocosFile(bean);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onArrive, new ExtractErrorHandler(this, onArrive, bean));
        } else {
            // Fresh-install branch, also taken when the installed version is current: verify,
            // unzip over the directory without a backup, record the meta. Its doOnError comes
            // after the meta step, so InvalidGameCleaner sees failures from any of those steps.
            Observable.just(bean).doOnNext(new GameZipVerifier(this)).doOnNext(new Consumer<GameBean>() {
                @Override
                public void accept(GameBean _bean) throws Exception {
                    if (paths == null) {
                        synchronized (GameResourceManager.class) {
                            if (paths == null) {
                                paths = new GamePathProvider();
                            }
                        }
                    }
                    String zip = _bean.getDownloadPath();
                    String path = paths.getCocosPath(_bean);
                    IoUtils.unzip(new File(zip), new File(path));
                }
            }).doOnNext(new Consumer<GameBean>() {
                @Override
                public void accept(GameBean _bean) throws Exception {
                    String zip = _bean.getDownloadPath();
                    GameResourceMeta archive = new GameResourceMeta();
                    File file = new File(zip);
                    archive.setSize((int) file.length() / 8);
                    archive.setGameId(String.valueOf(_bean.getGameid()));
                    archive.setMd5(Md5Utils.md5(file));
                    archive.setVersion(String.valueOf(_bean.getVersion()));
                    putMeta(String.valueOf(_bean.getGameid()), archive);
                }
            }).doOnError(new InvalidGameCleaner(this, bean)).map(new Function<GameBean, File>() {
                @Override
                public File apply(GameBean bean) {
                    return getCocosFile(bean);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onArrive, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // The two verifier messages skip crash reporting; every error, reported or
                    // not, then goes to onError.
                    switch (String.valueOf(throwable.getMessage())) {
                        case "Game file md5 error ":
                        case "Game zip file is empty":
                            break;
                        default:
                            MyCrashHandler.getInstance().reportCustomException(throwable, "Extract Failed");
                    }
                    onError.accept(throwable);
                    throwable.printStackTrace();
                }
            });
        }
    }

    // Overwrites the state file with the whole map as JSON. An IOException is only logged, so the
    // file can fall behind the in-memory map.
    final void saveMetas(ArrayMap<String, GameResourceMeta> metas) {
        try {
            File file = getStateFile();
            if (!file.exists()) {
                file.createNewFile();
            }
            Type type = new TypeToken<ArrayMap<String, GameResourceMeta>>() {
            }.getType();
            Gson gson = new Gson();
            String json = gson.toJson(metas, type);
            FileWriter writer = null;
            try {
                writer = new FileWriter(file);
                writer.write(json);
                writer.flush();
            } finally {
                IoUtils.closeQuietly(writer);
            }
        } catch (IOException e) {
            Log.e("GameResourcesManager", "writeGameStatsToFile: " + e);
        }
    }

    // Writers build a new map and publish it, so readers never see a map being modified.
    private synchronized void putMeta(String gameId, GameResourceMeta archive) {
        // Starts from an empty map when none has been loaded yet.
        ArrayMap<String, GameResourceMeta> updated = metas == null ? new ArrayMap<String, GameResourceMeta>() : new ArrayMap<String, GameResourceMeta>(metas);
        updated.put(gameId, archive);
        metas = updated;
        saveMetas(updated);
    }

    // Does nothing while no map exists; removing an absent id still republishes the map and
    // rewrites the file.
    synchronized void removeMeta(String gameId) {
        if (metas == null) {
            return;
        }
        ArrayMap<String, GameResourceMeta> updated = new ArrayMap<String, GameResourceMeta>(metas);
        updated.remove(gameId);
        metas = updated;
        saveMetas(updated);
    }

    // Same path as GamePathProvider.getCocosPath, returned as a File without checking that it
    // exists.
    final File getCocosFile(GameBean bean) {
        return new File(paths.cocosDir, String.valueOf(bean.getGameid()));
    }
}
