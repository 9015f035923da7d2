package com.melratec.game.main.page.main;

/**
 * Per-game feature bits, handed to a game at launch as its strategy (PlayGameInfoBean's
 * gameAttribute for Cocos games, the "h5_game_strategy" extra for H5 games). The launchers pass the
 * home card's show type (1-4), 5 from the most-earn card, 8 from a PK room and 0 from the more-games
 * list, so: bit 0 energy bar, bit 1 treasure box, bit 2 score-to-coin upload, bit 3 PK round score.
 */
public final class StrategyConfig {

    public static final int FLAG_ENERGY = 1;
    public static final int FLAG_TREASURE = 1 << 1;
    public static final int FLAG_UPLOAD_SCORE = 1 << 2;
    public static final int FLAG_PK_SCORE = 1 << 3;

    private StrategyConfig() {
    }

    public static boolean isEnergyEnabled(int strategy) {
        return (strategy & FLAG_ENERGY) != 0;
    }

    public static boolean isTreasureEnabled(int strategy) {
        return (strategy & FLAG_TREASURE) != 0;
    }

    public static boolean isUploadScoreEnabled(int strategy) {
        return (strategy & FLAG_UPLOAD_SCORE) != 0;
    }

    public static boolean isPkScoreEnabled(int strategy) {
        return (strategy & FLAG_PK_SCORE) != 0;
    }

    /** A game started from an earning entry (any feature bit set), not from the plain list. */
    public static boolean isSupportedMode(int strategy) {
        return strategy != 0;
    }

    /** PK rounds are played against time and take no part in the earning tasks. */
    public static boolean isExcludedMode(int strategy) {
        return isPkScoreEnabled(strategy);
    }
}
