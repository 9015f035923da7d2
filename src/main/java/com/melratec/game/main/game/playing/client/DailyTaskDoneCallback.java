package com.melratec.game.main.game.playing.client;

import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;

final class DailyTaskDoneCallback implements MissionManager.DoneCallback {
    final GameEventManager eventManager;
    final CheckDailyTaskBean task;

    DailyTaskDoneCallback(GameEventManager eventManager2, CheckDailyTaskBean task2) {
        this.eventManager = eventManager2;
        this.task = task2;
    }

    @Override
    public final void onDone() {
        // Marks the task as done on this local bean only.
        this.task.setIs_done(1);
    }
}
