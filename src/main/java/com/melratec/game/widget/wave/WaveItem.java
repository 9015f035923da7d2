package com.melratec.game.widget.wave;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * One floating bubble of the match-waiting animation. It stays hidden until its Mover runs, then
 * grows to its scale while it rises, and reports the end through its listener.
 */
public final class WaveItem {
    static final int STEPS = 40;
    static final int FRAME_MS = 16;

    public final BitmapDrawable drawable;
    public int x;
    public int y;
    public boolean visible;
    /** The view whose handler runs the Mover and which is redrawn on each step. */
    public View host;
    public final int delay;
    public final float scale;
    public boolean finished;
    public FinishCallback listener;
    int step;

    public WaveItem(BitmapDrawable drawable, int x, int y, int delay, float scale) {
        this.drawable = drawable;
        this.x = x;
        this.y = y;
        this.delay = delay;
        this.scale = scale;
        drawable.setBounds(0, 0, 0, 0);
    }

    public interface FinishCallback {
        void onFinish();
    }

    /**
     * Moves the item one step per frame, re-posting itself on the host until the last step.
     */
    public static final class Mover implements Runnable {
        private final WaveItem item;

        public Mover(WaveItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            item.visible = true;
            item.step++;
            Bitmap bitmap = item.drawable.getBitmap();
            if (bitmap != null) {
                float size = item.scale * item.step / STEPS;
                item.drawable.setBounds(0, 0, (int) (bitmap.getWidth() * size), (int) (bitmap.getHeight() * size));
            }
            item.y -= 1;
            item.host.invalidate();
            if (item.step < STEPS) {
                item.host.postDelayed(this, FRAME_MS);
            } else {
                item.finished = true;
                if (item.listener != null) {
                    item.listener.onFinish();
                }
            }
        }
    }
}
