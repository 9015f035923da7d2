/*
 * Lazily loads a sectioned config file named "cfg" from the app's assets and answers group/key
 * lookups against it. The singleton keeps the parsed file only through a SoftReference, so the
 * garbage collector may drop it under memory pressure and the next lookup parses the asset again.
 * The lookup and the instance getter are both synchronized, so two callers never load at the same
 * time.
 */
package com.melratec.game.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.melratec.game.main.app.MelraTecApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;

/**
 * AssetConfig manager AssetData
 */

public final class AssetConfig
{
	private static AssetConfig instance = null;

	/**
	 * Null until the first load. After that it may hold a cleared referent, which loadConfig
	 * treats the same as never loaded.
	 */
	private SoftReference<ConfigFile> configRef;

	/**
	 * fetch AssetConfig single-instance
	 *
	 * @return AssetConfig
	 */
	public synchronized static AssetConfig getInstance () {
		if (instance == null) {
			instance = new AssetConfig();
		}
		return instance;
	}

	private AssetConfig ()
	{
		configRef = null;
	}

	/**
	 * fetch obtain assetValue similar to SharePref-obj
	 *
	 * @param groupName
	 * @param keyName
	 * @return String
	 */
	public synchronized String getConfigValue (String groupName, String keyName)
	{
		ConfigFile acCfg = loadConfig();
		if (null == acCfg) {
			return null;
		}
		// A missing group or key gives null, the same as a failed load, so callers cannot tell
		// these cases apart.
		ConfigFile.Section group = acCfg.sections.get(groupName);
		if (null == group) {
			return null;
		}
		return group.values.get(keyName);
	}

	private ConfigFile loadConfig ()
	{
		if (null != configRef) {
			ConfigFile config = configRef.get();

			if (null != config) {
				return config;
			}
		}

		Context context = MelraTecApplication.getInstance().getApplicationContext();

		if (null == context) {
			return null;
		}

		AssetManager asstMgr = context.getAssets();

		if (null == asstMgr) {
			return null;
		}

		ConfigFile config = new ConfigFile();

		InputStream in = null;
		InputStreamReader reader = null;

		try {
			in = asstMgr.open("cfg");
			reader = new InputStreamReader(in, "utf-8");

			// When the parse reports failure, null is returned without caching, so the next call
			// tries the asset again.
			if ( ! config.load(reader)) {
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			// a read error still caches and returns the (possibly empty) config
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != reader) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		configRef = new SoftReference<ConfigFile>(config);

		return config;
	}

}
