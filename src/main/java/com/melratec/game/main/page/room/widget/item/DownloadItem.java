/*
 * Row controller for a game-invite message whose game must be downloaded. bind reads the GameBean
 * from the invite and registers this item with DownloadManager2 under the bean's download id.
 * bindGame creates a FileDownloader task that uses the shared listener, registers the task, calls
 * DownloadManager2.pauseAll and then starts it. The listener sends progress to the item's
 * DownloadView. On completion it removes the task, marks the view as downloaded and hands off to
 * GameResourceManager, whose callbacks decide whether the game launches.
 */
package com.melratec.game.main.page.room.widget.item;

import android.content.Context;
import android.widget.BaseAdapter;

import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.download.DownloadManager2;
import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.model.GameInviteContent;
import com.melratec.game.main.page.room.widget.ItemView;
import com.melratec.game.main.page.room.widget.DownloadView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

public final class DownloadItem extends BaseItem {
    /**
     * Id of the download this item currently tracks; itemOf compares it with a task's id so that
     * callbacks for some other download are dropped.
     */
    int downloadId;
    public FileDownloadListener downloadListener = new FileDownloadSampleListener() {
        @Override
        protected final void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            // pending and progress both resolve the item through itemOf and return when it no
            // longer matches, so a stale task never updates a row that has moved on.
            BaseItem itemOf = itemOf(task);
            if (itemOf == null) {
                return;
            }
            ((DownloadView) itemOf.view).updateProgress(soFarBytes, totalBytes);
        }

        @Override
        protected final void blockComplete(BaseDownloadTask task) {
            super.blockComplete(task);
        }

        @Override
        protected final void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected final void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            BaseItem itemOf = itemOf(task);
            if (itemOf == null) {
                return;
            }
            ((DownloadView) itemOf.view).updateProgress(soFarBytes, totalBytes);
        }

        @Override
        protected final void error(BaseDownloadTask task, Throwable th) {
            super.error(task, th);
        }

        @Override
        protected final void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
        }

        @Override
        protected final void completed(BaseDownloadTask task) {
            super.completed(task);
            BaseItem itemOf = itemOf(task);
            if (itemOf == null) {
                return;
            }
            DownloadView downloadView = (DownloadView) itemOf.view;
            // The task leaves DownloadManager2 before the view changes state and before the
            // resource step begins.
            DownloadManager2.getInstance().removeTask(task.getId());
            downloadView.onDownloaded();
            DownloadItem downloadItem = DownloadItem.this;
            // The resource step follows the file download; DownloadDoneCallback then launches the
            // game only when the invite status is 8 and the adapter is unlocked.
            GameResourceManager.getInstance().download(downloadItem.gameBean,
                    new DownloadDoneCallback(downloadItem), new DownloadErrorCallback(downloadItem));
        }
    };
    GameBean gameBean;

    // Returns the item bound to the task only while it still tracks that download.
    private static DownloadItem itemOf(BaseDownloadTask task) {
        DownloadItem downloadItem = (DownloadItem) task.getTag();
        if (downloadItem == null) {
            return null;
        }
        if (downloadItem.downloadId != task.getId()) {
            return null;
        }
        return downloadItem;
    }

    @Override
    public final void bind(ChatMessage chatMessage, int i) {
        super.bind(chatMessage, i);
        // The content is cast to GameInviteContent, so binding this item to any other content type
        // throws ClassCastException.
        this.gameBean = ((GameInviteContent) this.item.getContent()).gameBean;
        // downloadId is refreshed from the bean on every bind, which keeps itemOf's id check
        // current when the row is rebound.
        this.downloadId = this.gameBean.getDownloadId();
        DownloadManager2.getInstance().updateRoomView(this.downloadId, this);
    }

    @Override
    protected final ItemView createView(Context context, ChatMessage chatMessage, int i, BaseAdapter baseAdapter) {
        DownloadView downloadView = new DownloadView(context, chatMessage, i, baseAdapter);
        downloadView.setAvatarUrl(this.avatarUrl);
        downloadView.setRoomId(this.roomId);
        downloadView.setOpponentUserName(this.opponentName);
        downloadView.setUserInfo(this.userInfo);
        return downloadView;
    }

    @Override
    public final void bindGame(GameBean gameBean) {
        this.gameBean = gameBean;
        // setCallbackProgressTimes(100) caps how many progress callbacks FileDownloader delivers
        // for this task to the shared listener.
        BaseDownloadTask task = FileDownloader.getImpl().create(gameBean.getResourceUrl()).setPath(gameBean.getDownloadPath()).setCallbackProgressTimes(100).setListener(this.downloadListener);
        DownloadManager2.getInstance().addTask(task);
        this.gameBean = gameBean;
        // downloadId is not recomputed here, so updateRoomView uses the id from the last bind.
        DownloadManager2.getInstance().updateRoomView(this.downloadId, this);
        DownloadManager2.getInstance();
        // pauseAll runs before task.start, so downloads already running are paused and this one
        // then begins.
        DownloadManager2.pauseAll();
        task.start();
    }

    @Override
    protected final void onReady() {
        super.onReady();
        ChatMessage item = getItem();
        this.view.refresh(item);
    }

    @Override
    protected final void onIdle() {
        super.onIdle();
        ChatMessage item = getItem();
        this.view.refresh(item);
    }
}
