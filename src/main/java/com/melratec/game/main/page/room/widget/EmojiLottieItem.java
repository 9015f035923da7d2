package com.melratec.game.main.page.room.widget;

/**
 * An animated emoji that is sent to the room by id; the panel shows its drawable.
 */
public final class EmojiLottieItem extends EmojiItem {
    public final int emojiId;
    public final String lottieAsset;
    public final int drawableRes;

    public EmojiLottieItem(int emojiId, String lottieAsset, int drawableRes) {
        this.emojiId = emojiId;
        this.lottieAsset = lottieAsset;
        this.drawableRes = drawableRes;
    }
}
