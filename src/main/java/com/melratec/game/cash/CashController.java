/*
 * Tracks how many of three balls are lit (0 to 3) and an energy value, mirrors them into a
 * CashEnergyContainer's balls and progress bar, and persists both through PrefsManager. The
 * no-argument constructor and reload() read the stored count and the energy text. changeCount
 * steps the count down or up, updates the ball and progress views, and saves. setEnergy and
 * saveState write the values back. reload, changeCount and saveState all dereference container,
 * which only the two-argument constructor sets.
 */
package com.melratec.game.cash;

import android.content.Context;

import com.syrevan.com.zenvovik.logic.report.ReportEvent;
import com.syrevan.com.zenvovik.logic.widget.TaskListView;
import com.alterel.PrefsManager;
import com.melratec.game.cash.widget.CashEnergyContainer;
import com.melratec.game.main.page.main.GameCenterController;

/**
 * 金币控制类
 */
public final class CashController {
    private Context context;

    public GameCenterController mainPage; // 主页对象
    public TaskListView rewardTip; // 任务列表提示
    public CashEnergyContainer container; // 金币盒对象
    public int count = 0; // 已点亮的球数
    private double energy = 0; // 能量值
    public byte energyLevel;

    /**
     * Loads the lit-ball count and energy from PrefsManager. Double.parseDouble throws if the
     * stored energy text is not a number.
     */
    public CashController() {
        PrefsManager.getInstance();
        count = PrefsManager.getCoinCount();
        PrefsManager.getInstance();
        energy = Double.parseDouble(PrefsManager.getProgressCount());
    }

    /**
     * Count and energy stay 0 until reload() is called, since this constructor reads nothing from
     * PrefsManager.
     */
    public CashController(Context context, CashEnergyContainer container) {
        this.context = context;
        this.container = container;
    }

    /**
     * 重新加载数据
     */
    public final void reload() {
        PrefsManager.getInstance();
        count = PrefsManager.getCoinCount();
        PrefsManager.getInstance();
        energy = Double.parseDouble(PrefsManager.getProgressCount());
        // The container is updated from the values just loaded, so the views match what is stored.
        container.setCheckedStatus(count);
        container.progress = energy;
        container.inLineView.setProgress(energy, false);
    }

    /**
     * 改变次数
     */
    public final void changeCount(boolean isAdd) {
        if (isAdd) {
            // With no ball lit, removing one returns before the save at the end, so nothing is
            // persisted.
            if (count <= 0) {
                return;
            }
            // Dropping from 3 to 2 clears the full bar shown at 3, e.g. count 3 becomes progress
            // 0, then count 2.
            if (count == 3) {
                container.progress = 0;
                container.cashCtrl.setEnergy(0 * 1f);
                container.inLineView.setProgress(container.progress, false);
            }
            --count;
            container.setCheckedStatus(count);
        } else {
            // Adding is capped at 3; a call at 3 returns without saving.
            if (count >= 3) {
                return;
            }
            ++count;

            CashEnergyContainer container = this.container;
            // These locals shadow the fields; count here is already the incremented value used for
            // the report, bar and ball choice.
            int count = this.count;

            // Reports 1 or 2 depending on container.isGame, together with the new count.
            new ReportEvent((byte) 4, container.isGame ? (byte) 1 : (byte) 2, (byte) count).send();

            // The bar is full only when the third ball lights; e.g. count 2 resets progress to 0,
            // count 3 sets it to 100.
            if (count != 3) {
                container.progress = 0;
                container.inLineView.setProgress(0, false);
            } else {
                container.progress = 100;
                container.inLineView.setProgress(100, false);
            }

            container.cashCtrl.setEnergy(container.progress);
            container.inLineView.stopAnimation();
            switch (count) {
                case 1:
                    container.firstBall.setState(true, true);
                    break;
                case 2:
                    container.secondBall.setState(true, true);
                    break;
                case 3:
                    container.thirdBall.setState(true, true);
                    break;
            }
            // Reaching 3 calls onReward once per step up to 3, if a listener is set.
            if (count == 3) {
                if (container.tipListener != null) {
                    container.tipListener.onReward();
                }
            }
        }
        // Every path that changed count ends here and persists the new value.
        PrefsManager.getInstance();
        PrefsManager.setCoinCount(count);
    }

    /**
     * 保存能量
     */
    public final void setEnergy(double energy) {
        // Only the stored energy changes here; the container's progress is left as is.
        this.energy = energy;

        PrefsManager.getInstance();
        PrefsManager.setProgressCount(String.valueOf(this.energy));
    }

    /**
     * 保存当前状态
     */
    public final void saveState() {
        PrefsManager.getInstance();
        PrefsManager.setCoinCount(count);

        PrefsManager.getInstance();
        PrefsManager.setProgressCount(String.valueOf(this.energy));
        container.stopProgress();
    }
}
