/*
 * Resolves two channel ids through the same fallback chain: a static cache, then the value under a
 * key in GameSdk's requestManager, then the first trimmed line of an asset file, then a fixed
 * default. Whatever value the chain settles on is written back to requestManager, so later calls
 * find it there before the asset is read again. setChannelId2 and loadChannelId2 work on the same
 * "channel_id2" key that getChannelId2 reads. readAssetLine does the asset reading for both
 * getters.
 */
package ks.cm.antivirus.common.channel;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.sdk.GameSdk;
import ks.cm.antivirus.common.util.IoUtils;

public final class ChannelInfo {

    /**
     * Null means the asset has not yet given a result; an empty string means it was read and gave
     * nothing, which stops getChannelId from reading it again.
     */
    private static String channelId;
    private static String channelId2;

    public static String getChannelId() {
        if (TextUtils.isEmpty(channelId) == false) {
            return channelId;
        }

        // Without a GameSdk instance there is no store and no context, so the default is returned
        // without being cached.
        if (GameSdk.getInstance() == null) {
            return "10";
        }

        String sdChannelId = "";
        try {
            // A NullPointerException here, for example when requestManager is null, leaves the
            // empty string, so the lookup falls through to the asset.
            sdChannelId = GameSdk.getInstance().requestManager.getString("channel_id", null);
        } catch (NullPointerException e) {
        }
        if (!TextUtils.isEmpty(sdChannelId)) {
            channelId = sdChannelId;
            return channelId;
        }

        if (channelId == null) {
            channelId = readAssetLine("cn");
        }

        // The default goes into temp, not channelId, so "10" is never cached here; the write-back
        // below stores it, and the next call then picks it up from requestManager.
        String temp = channelId;
        if (TextUtils.isEmpty(channelId)) {
            temp = "10";
        }

        try {
            GameSdk.getInstance().requestManager.putString("channel_id", temp);
        } catch (NullPointerException e) {
        }
        return temp;
    }

    /**
     * Same lookup as getChannelId, with key "channel_id2", asset "cn2" and default "20".
     */
    public static String getChannelId2() {
        if (TextUtils.isEmpty(channelId2) == false) {
            return channelId2;
        }

        if (GameSdk.getInstance() == null) {
            return "20";
        }

        String sdChannelId2 = "";
        try {
            sdChannelId2 = GameSdk.getInstance().requestManager.getString("channel_id2", null);
        } catch (NullPointerException e) {
        }
        if (!TextUtils.isEmpty(sdChannelId2)) {
            channelId2 = sdChannelId2;
            return channelId2;
        }

        if (channelId2 == null) {
            channelId2 = readAssetLine("cn2");
        }

        String temp = channelId2;
        if (TextUtils.isEmpty(channelId2)) {
            temp = "20";
        }

        try {
            GameSdk.getInstance().requestManager.putString("channel_id2", temp);
        } catch (NullPointerException e) {
        }
        return temp;
    }

    /**
     * Writes key "channel_id2", which getChannelId2 reads while no id is cached. Empty ids are
     * ignored.
     */
    public static void setChannelId2(String cid2) {
        if (!TextUtils.isEmpty(cid2)) {
            // This does not check GameSdk for null, so the SDK must exist. It also leaves the
            // static channelId2 alone, so once getChannelId2 has cached an id, that call keeps
            // returning the cached id and never sees this new value.
            GameSdk.getInstance().requestManager.putString("channel_id2", cid2);
        }
    }

    /**
     * If the stored id is empty, stores and returns "20" so the default sticks for later calls.
     */
    public static String loadChannelId2() {
        String sharedMemCid = GameSdk.getInstance().requestManager.getString("channel_id2", null);
        if (!TextUtils.isEmpty(sharedMemCid)) {
            return sharedMemCid;
        }
        GameSdk.getInstance().requestManager.putString("channel_id2", "20");
        return "20";
    }

    /**
     * Returns the first line of the named asset, trimmed. It returns null when there is no
     * context, when getAssets throws a NullPointerException, or when the asset is empty. It
     * returns "" when opening or reading throws IOException.
     */
    private static String readAssetLine(final String fileName) {
        Context context = GameSdk.getInstance().appContext;
        if (context == null) {
            return null;
        }
        InputStream is = null;
        InputStreamReader isReader = null;
        BufferedReader bufReader = null;
        AssetManager am = null;
        String ret = "";

        try {
            am = context.getAssets();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return null;
        }

        try {
            is = am.open(fileName);
            if (is != null) {
                isReader = new InputStreamReader(is);
                bufReader = new BufferedReader(isReader, 32);
                ret = bufReader.readLine();
                ret = ret != null ? ret.trim() : ret;
            }
        } catch (IOException ioe) {
            Log.w("ChannelInfo", "readAssetsFileLineString: " + ioe.getMessage());
        } finally {
            // The outermost reader is closed first; closeQuietly accepts the nulls left behind
            // when open failed.
            IoUtils.closeQuietly(bufReader);
            IoUtils.closeQuietly(isReader);
            IoUtils.closeQuietly(is);
        }
        return ret;
    }
}
