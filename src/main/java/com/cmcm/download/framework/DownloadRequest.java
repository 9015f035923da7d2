package com.cmcm.download.framework;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a request to download a file.
 */
public final class DownloadRequest {

	public String url;
	public String description;
	public String name;

	/**
	 * By default the download waits for wifi and shows no notification (visibility 1 shows one).
	 */
	public boolean onlyWifi = true;
	public boolean showNotification = false;

	public DownloadRequest(String url) {
		super();

		this.url = url;
		this.description = "";

		// A null or empty url is rejected with NullPointerException, so a constructed request
		// always has a url.
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException("request url is can not null");
		}
	}

	/**
	 * Headers of the download request as name/value pairs.
	 */
	private List<Pair<String, String>> headers = new ArrayList<>();
}
