package com.melratec.game.main.page.main.adapter.download;

import android.text.TextUtils;
import android.util.SparseArray;

import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.main.page.main.adapter.DownloadViewHolder;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.room.widget.item.DownloadItem;
import com.drarivik.log.AppLog;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.e_2;
import com.liulishuo.filedownloader.g_2;
import com.liulishuo.filedownloader.m;
import com.liulishuo.filedownloader.s;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that keeps download tasks keyed by their id. The holder class creates the
 * instance on the first getInstance call.
 */
public class DownloadManager2 {

	private final String tag = DownloadManager2.class.getSimpleName();

	private List<GameBean> games = new ArrayList<>();
	private SparseArray<a_2> tasks = new SparseArray<>();
	public e_2 listener;

	private DownloadManager2() {
	}

	public static DownloadManager2 getInstance() {
		return DownloadManagerHolder.INSTANCE;
	}

	public final void addTask(a_2 task) {
		// A task with an id already in the map replaces the earlier one, so each id maps to at
		// most one task.
		tasks.put(task.e(), task);
	}

	public final void removeTask(int downloadId) {
		tasks.remove(downloadId);
	}

	public static void pauseAll() {
		s.a().b();
	}

	public final void updateViewHolder(final int id, final DownloadViewHolder holder) {
		a_2 task = tasks.get(id);
		if (task == null) {
			// The holder must be non-null, because it is dereferenced for logging even when no
			// task matches.
			AppLog.debug(tag, "updateViewHolder task is null:id=" + id + ",holder=" + holder.hashCode());
			return;
		}
		AppLog.debug(tag, "updateViewHolder:id=" + id + ",task=" + task.hashCode() + ",holder=" + holder.hashCode());
		task.a(holder);
	}

	public final void updateRoomView(final int id, final DownloadItem item) {
		a_2 task = tasks.get(id);
		if (task == null) {
			return;
		}
		task.a(item);
	}

	public static boolean isServiceConnected() {
		return s.a().d();
	}

	public static int getStatus(int id, String path) {
		return s.a().a(id, path);
	}

	public static long getSoFarBytes(int id) {
		return s.a().b(id);
	}

	public static long getTotalBytes(int id) {
		return s.a().a(id);
	}

	public final void startDownloads(List<GameBean> gameList) {
		// The list must be non-null. An empty list returns before any queue is built.
		if (gameList.size() <= 0) {
			return;
		}
		for (GameBean gameBean : gameList) {
			// A task is created only for a Cocos game that is missing locally or needs an update,
			// and whose status is not completed.
			if (gameBean.isCocosGame() && (!GameResourceManager.getInstance().isDownloaded(gameBean) || GameResourceManager.getInstance().needsUpdate(gameBean))) {
				if (!isCompleted(getStatus(gameBean.getDownloadId(), gameBean.getDownloadPath()))) {
					a_2 task = createTask(gameBean);
					if (task != null) {
						addTask(task);
					}
				}
			}
		}
		// Every task still in the map is queued, including ones added by earlier calls or addTask
		// and not yet removed.
		SparseArray<a_2> taskSparseArray = (tasks == null || tasks.size() <= 0) ? null : tasks;
		if (taskSparseArray != null && taskSparseArray.size() > 0) {
			List<a_2> taskList = new ArrayList<>();
			for (int i = 0; i < taskSparseArray.size(); i++) {
				a_2 task = tasks.valueAt(i);
				taskList.add(task);
			}
			// completion and error callbacks of the queue are ignored
			m queue = new m(new g_2() {
				@Override
				protected final void a(a_2 task) {
				}

				@Override
				protected final void a(a_2 task, Throwable e) {
				}
			});
			queue.h = 0;
			queue.d = 1;
			queue.g = false;
			queue.b = true;
			queue.l = new a_2[taskList.size()];
			taskList.toArray(queue.l);
			queue.a();
		}
	}

	public static boolean isCompleted(int status) {
		// Only status -3 counts as completed. Any other value lets startDownloads create a task.
		return status == -3;
	}

	private a_2 createTask(GameBean item) {
		a_2 task = null;
		if (item != null) {
			// A null or empty URL yields no task, and startDownloads then skips the game.
			task = createTask(item.getResourceUrl());
			if (task != null) {
				task = task.a(item.getDownloadPath());
			}
		}
		return task;
	}

	private static a_2 createTask(String resourceUrl) {
		a_2 task = null;
		if (!TextUtils.isEmpty(resourceUrl)) {
			task = s.a().a(resourceUrl);
		}
		return task;
	}

	private static final class DownloadManagerHolder {
		private static final DownloadManager2 INSTANCE = new DownloadManager2();
	}
}
