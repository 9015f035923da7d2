package com.melratec.game.main.page.main.adapter.download;

import com.liulishuo.filedownloader.e_2;

import java.lang.ref.WeakReference;

/**
 * Holds the manager and only a weak reference, so this listener does not keep the referenced
 * object alive.
 */
public final class DownloadManager2$1 extends e_2 {
	final DownloadManager2 manager;
	final WeakReference reference;

	public DownloadManager2$1(DownloadManager2 manager, WeakReference reference) {
		super();
		this.manager = manager;
		this.reference = reference;
	}

	@Override
	public final void a() {
		if(reference != null && reference.get() != null) {
			return;
		}

	}

	@Override
	public final void b() {
		if(reference != null && reference.get() != null) {
			return;
		}

	}
}
