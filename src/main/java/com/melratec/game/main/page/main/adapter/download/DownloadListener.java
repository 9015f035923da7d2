/*
 * Connection listener for the FileDownloader service that keeps the download manager and a weak
 * reference. Both callbacks return early while the referent is still alive and do nothing further
 * otherwise.
 */
package com.melratec.game.main.page.main.adapter.download;

import com.liulishuo.filedownloader.FileDownloadConnectListener;

import java.lang.ref.WeakReference;

public final class DownloadListener extends FileDownloadConnectListener {
	final DownloadManager2 manager;
	final WeakReference reference;

	public DownloadListener(DownloadManager2 manager, WeakReference reference) {
		super();
		this.manager = manager;
		this.reference = reference;
	}

	@Override
	public final void connected() {
		if(reference != null && reference.get() != null) {
			return;
		}

	}

	@Override
	public final void disconnected() {
		if(reference != null && reference.get() != null) {
			return;
		}

	}
}
