/*
 * Mission-completion callback that sets the done flag of one daily task bean to 1 when the mission
 * manager calls onDone.
 */
package com.melratec.game.main.game.playing.client;

import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;

final class DailyTaskDoneCallback implements MissionManager.DoneCallback {
    final GameEventManager eventManager;
    final CheckDailyTaskBean task;

    DailyTaskDoneCallback(GameEventManager eventManager, CheckDailyTaskBean task) {
        this.eventManager = eventManager;
        this.task = task;
    }

    @Override
    public final void onDone() {
        // The flag is an int where 1 means done, and the bean is changed in place, so every holder
        // of the same bean object sees the new value.
        this.task.setIs_done(1);
    }
}
