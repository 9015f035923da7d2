package com.melratec.game.main.game.host;

/**
 * Shows the treasure on the host's energy container if it is visible.
 */
final class ShowTreasureTask implements Runnable {
    /**
     * Posted from the treasure callback. It holds the host, not the view, so it sees the view
     * being cleared on destroy.
     */
    final H5GameHost host;
    final boolean guide;

    /**
     * @param host  host.
     * @param guide whether to show the treasure guide.
     */
    ShowTreasureTask(H5GameHost host, boolean guide) {
        this.host = host;
        this.guide = guide;
    }

    @Override
    public final void run() {
        // Skips when the overlay was never created, was destroyed, or is hidden.
        if (null != host.energyContainer && host.energyContainer.isShown()) {
            host.energyContainer.showTreasure(guide);
        }
    }
}
