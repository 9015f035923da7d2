/*
 * Singleton that tracks FileDownloader tasks by id and starts them for game resources.
 * startDownloads builds a task for each Cocos game that is missing or outdated and not already
 * completed, stores it in the id map, then runs every stored task in one sequential queue. View
 * holders and room items are attached later as task tags through the update methods, looked up by
 * the same download id. The static helpers pass straight through to the FileDownloader
 * implementation.
 */
package com.melratec.game.main.page.main.adapter.download;

import android.text.TextUtils;
import android.util.SparseArray;

import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.main.page.main.adapter.DownloadViewHolder;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.room.widget.item.DownloadItem;
import com.drarivik.log.AppLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager2 {

	private final String tag = DownloadManager2.class.getSimpleName();

	private List<GameBean> games = new ArrayList<>();
	/**
	 * Keyed by task id. Entries stay until removeTask is called, so each startDownloads call
	 * queues the tasks added by earlier calls as well.
	 */
	private SparseArray<BaseDownloadTask> tasks = new SparseArray<>();
	public FileDownloadConnectListener listener;

	private DownloadManager2() {
	}

	/**
	 * Lazy holder idiom: the nested class is loaded on the first call, and class initialization
	 * creates the instance once.
	 */
	public static DownloadManager2 getInstance() {
		return DownloadManagerHolder.INSTANCE;
	}

	public final void addTask(BaseDownloadTask task) {
		// A task with an id already in the map replaces the earlier one.
		tasks.put(task.getId(), task);
	}

	public final void removeTask(int downloadId) {
		tasks.remove(downloadId);
	}

	public static void pauseAll() {
		FileDownloader.getImpl().pauseAll();
	}

	/**
	 * Attaches the row holder as the task's tag so download callbacks can reach the row. The
	 * holder must be non-null, because both branches call its hashCode.
	 */
	public final void updateViewHolder(final int id, final DownloadViewHolder holder) {
		BaseDownloadTask task = tasks.get(id);
		if (task == null) {
			AppLog.debug(tag, "updateViewHolder task is null:id=" + id + ",holder=" + holder.hashCode());
			return;
		}
		AppLog.debug(tag, "updateViewHolder:id=" + id + ",task=" + task.hashCode() + ",holder=" + holder.hashCode());
		task.setTag(holder);
	}

	/**
	 * Same as updateViewHolder for a room item, without logging; with no task for the id, nothing
	 * happens.
	 */
	public final void updateRoomView(final int id, final DownloadItem item) {
		BaseDownloadTask task = tasks.get(id);
		if (task == null) {
			return;
		}
		task.setTag(item);
	}

	public static boolean isServiceConnected() {
		return FileDownloader.getImpl().isServiceConnected();
	}

	public static int getStatus(int id, String path) {
		return FileDownloader.getImpl().getStatus(id, path);
	}

	public static long getSoFarBytes(int id) {
		return FileDownloader.getImpl().getSoFar(id);
	}

	public static long getTotalBytes(int id) {
		return FileDownloader.getImpl().getTotal(id);
	}

	/**
	 * gameList must be non-null. A game gets a task only when it is a Cocos game, is not
	 * downloaded or needs an update, and its status is not completed.
	 */
	public final void startDownloads(List<GameBean> gameList) {
		if (gameList.size() <= 0) {
			return;
		}
		for (GameBean gameBean : gameList) {
			if (gameBean.isCocosGame() && (!GameResourceManager.getInstance().isDownloaded(gameBean) || GameResourceManager.getInstance().needsUpdate(gameBean))) {
				if (!isCompleted(getStatus(gameBean.getDownloadId(), gameBean.getDownloadPath()))) {
					BaseDownloadTask task = createTask(gameBean);
					if (task != null) {
						addTask(task);
					}
				}
			}
		}
		// tasks is never null here, so this only turns an empty map into null and skips the queue.
		SparseArray<BaseDownloadTask> taskSparseArray = (tasks == null || tasks.size() <= 0) ? null : tasks;
		if (taskSparseArray != null && taskSparseArray.size() > 0) {
			List<BaseDownloadTask> taskList = new ArrayList<>();
			for (int i = 0; i < taskSparseArray.size(); i++) {
				BaseDownloadTask task = tasks.valueAt(i);
				taskList.add(task);
			}
			// completion and error callbacks of the queue are ignored
			FileDownloadQueueSet queue = new FileDownloadQueueSet(new FileDownloadSampleListener() {
				@Override
				protected final void completed(BaseDownloadTask task) {
				}

				@Override
				protected final void error(BaseDownloadTask task, Throwable e) {
				}
			});
			// Progress callbacks are turned off, each task is retried once on failure, and
			// downloads may run on any network.
			queue.setCallbackProgressTimes(0);
			queue.setAutoRetryTimes(1);
			queue.setWifiRequired(false);
			// Tasks run one after another, in the map's id order.
			queue.downloadSequentially(taskList);
			queue.start();
		}
	}

	/**
	 * True when no task is known for this id and path.
	 */
	public static boolean isInvalid(int status) {
		return status == FileDownloadStatus.INVALID_STATUS;
	}

	public static boolean isCompleted(int status) {
		// Any status other than completed lets startDownloads create a task.
		return status == FileDownloadStatus.completed;
	}

	/**
	 * Returns null for a null bean or an empty resource URL; otherwise the task saves to the
	 * bean's download path.
	 */
	private BaseDownloadTask createTask(GameBean item) {
		BaseDownloadTask task = null;
		if (item != null) {
			task = createTask(item.getResourceUrl());
			if (task != null) {
				task = task.setPath(item.getDownloadPath());
			}
		}
		return task;
	}

	private static BaseDownloadTask createTask(String resourceUrl) {
		BaseDownloadTask task = null;
		if (!TextUtils.isEmpty(resourceUrl)) {
			task = FileDownloader.getImpl().create(resourceUrl);
		}
		return task;
	}

	private static final class DownloadManagerHolder {
		private static final DownloadManager2 INSTANCE = new DownloadManager2();
	}
}
