/*
 * Tracks up to three energy balls and a progress amount for the cash widget, mirroring both into
 * PrefsManager and onto a CashEnergyContainer. step() adds or removes one ball with animation and
 * stat reporting. reload() pulls the stored values back into the view, and save() writes them out
 * and stops the container's progress. Count stays within 0 to 3 because step() returns early at
 * either limit.
 */
package com.melratec.game.cash;

import android.content.Context;

import com.syrevan.com.zenvovik.logic.stats.CoinBallStat;
import com.zenvovik.logic.widget.TaskCenterPage;
import com.alterel.PrefsManager;
import com.melratec.game.cash.widget.CashEnergyContainer;
import com.melratec.game.main.page.main.HomeGamePage;

public final class CashEnergyController {

    private CashEnergyContainer container;
    public TaskCenterPage cashWidget;
    public HomeGamePage gameCenterCtrl; /* Main page reference */
    public byte state;
    public int count = 0;
    private double amount = 0.0;
    private Context context;

    /**
     * Reads the stored count and amount but leaves container null. reload, step and save use the
     * container, so they need an instance made with the other constructor.
     */
    public CashEnergyController() {
        PrefsManager.getInstance();
        this.count = PrefsManager.getCoinCount();
        PrefsManager.getInstance();
        this.amount = Double.parseDouble(PrefsManager.getProgressCount());
    }

    /**
     * Keeps count and amount at 0 until reload() reads the stored values.
     */
    public CashEnergyController(Context context, CashEnergyContainer container) {
        this.context = context;
        this.container = container;
    }

    public final void reload() {
        PrefsManager.getInstance();
        this.count = PrefsManager.getCoinCount();
        PrefsManager.getInstance();
        this.amount = Double.parseDouble(PrefsManager.getProgressCount());
        CashEnergyContainer instance = this.container;
        double amount = this.amount;
        instance.setCheckedStatus(this.count);
        instance.progress = amount;
        instance.inLineView.updateProgress(instance.progress, false);
    }

    public final void step(boolean forward) {
        /*
       true: remove one energy ball
       false: add one energy ball
    */
        if (forward) {
            if (this.count > 0) {
                // Dropping from a full set of three clears the progress to 0 and stores it.
                // Removing from 2 or 1 leaves the amount untouched. E.g. count 3 becomes 2 with
                // progress 0.
                if (this.count == 3) {
                    CashEnergyContainer lEnergyContainer = this.container;
                    lEnergyContainer.progress = 0.0d;
                    setAmount(0.0d);
                    lEnergyContainer.inLineView.updateProgress(lEnergyContainer.progress, false);
                }
                this.count--;
                this.container.setCheckedStatus(this.count);
            } else {
                return;
            }
        } else if (this.count < 3) {
            this.count++;

            CashEnergyContainer container = this.container;
            // energyIndex is the new count, 1 to 3, and selects which ball to animate.
            int energyIndex = count;
            byte gameType;
            // The stat type is 1 inside a game and 2 elsewhere.
            if (container.isGame) {
                gameType = 1;
            } else {
                gameType = 2;
            }

            new CoinBallStat((byte) 4, gameType, (byte) energyIndex).report();
            // Filling the third ball sets progress to 100, while any earlier ball resets it to 0;
            // setAmount then stores that value.
            if (energyIndex != 3) {
                container.progress = 0.0d;
                container.inLineView.updateProgress(container.progress, false);
            } else {
                container.progress = 100.0d;
                container.inLineView.updateProgress(container.progress, false);
            }
            setAmount(container.progress);
            container.inLineView.hideBall();
            switch (energyIndex) {
                case 1:
                    container.firstBall.playAnimation(true, true);
                    break;
                case 2:
                    container.secondBall.playAnimation(true, true);
                    break;
                case 3:
                    container.thirdBall.playAnimation(true, true);
                    break;
                default:
                    break;
            }
            // The tip listener is told only when the third ball fills.
            if (energyIndex == 3 && container.tipChangeListener != null) {
                container.tipChangeListener.onTipChange();
            }
        } else {
            return;
        }

        // Reached only after a change; the early returns at 0 or 3 write nothing.
        PrefsManager.getInstance();
        PrefsManager.setCoinCount(this.count);
    }

    public final void setAmount(double newAmount) {
        this.amount = newAmount;
        PrefsManager.getInstance();
        PrefsManager.setProgressCount(String.valueOf(this.amount));

    }

    /**
     * Persists count and amount as they are in memory, then stops the container's progress.
     */
    public final void save() {
        PrefsManager.getInstance();
        PrefsManager.setCoinCount(count);
        PrefsManager.getInstance();
        PrefsManager.setProgressCount(String.valueOf(this.amount));
        this.container.stopProgress();
    }
}
