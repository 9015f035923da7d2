/*
 * Square view that draws filled rings expanding outward from a circle the width of the ripple
 * bitmap and, on top, a set of bubble items placed around it. The first measure pass with a
 * non-zero size fixes the ring geometry and starts a background load of the items; once they
 * arrive on the main thread they are wired to this view. Item movement starts only when both the
 * load has finished and setMatchFinish(true) has been called, in either order, and the finish
 * listener fires when every item reports finished. Rings advance one step per onDraw while
 * animating is true, so something must keep redrawing, such as posting redrawTask.
 */
package com.melratec.game.widget.pk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.alterel.security.util.ScreenUtil;
import com.melratec.game.widget.wave.WaveItem;

import java.util.ArrayList;

import org.cocos2dx.lib.R;

public class WaveView extends View {

    /**
     * Taken from the rippleDrawable attribute and cast to BitmapDrawable, so that attribute must
     * be set to a bitmap; only its width is used, as the inner ring diameter.
     */
    private BitmapDrawable ripple;
    private int ringCount;
    private boolean initialized;
    /**
     * Current distance of each ring beyond the bitmap edge, in pixels; it is used as the stroke
     * width, drives the fade and stays within 0..maxOffset.
     */
    private int[] ringOffsets;
    private Paint paint;
    /**
     * Space between the bitmap edge and the view edge, (width - bitmapWidth) / 2; a ring wraps
     * back to 0 once it passes this.
     */
    private int maxOffset;
    private int width;
    private int height;
    private int bitmapWidth;
    /**
     * When false onDraw neither draws nor advances rings, though loaded items still draw.
     */
    public boolean animating;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Invalidates, then reposts itself every 10 ms on the main looper, giving roughly a 100 Hz
     * redraw loop until onDetachedFromWindow clears the handler.
     */
    public Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
            mainHandler.postDelayed(this, 10);
        }
    };

    ArrayList<WaveItem> items = new ArrayList<>();
    private boolean matchFinished;
    public FinishListener finishListener;
    /**
     * Set only after every item has its host and listener, so onDraw and startItemAnimations never
     * see half-wired items.
     */
    private volatile boolean itemsLoaded;

    public WaveView(final Context context) {
        this(context, null);
    }

    public WaveView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the colour (default white), the ripple drawable and the ring count (default 3)
        // from the WaterRippleView attributes; the TypedArray is recycled right after.
        final TypedArray a = context.obtainStyledAttributes(attrs, com.melratec.game.cn.R.styleable.WaterRippleView);
        final int color = a.getColor(com.melratec.game.cn.R.styleable.WaterRippleView_rippleColor, ContextCompat.getColor(getContext(), R.color.white));
        ripple = (BitmapDrawable) a.getDrawable(com.melratec.game.cn.R.styleable.WaterRippleView_rippleDrawable);
        ringCount = a.getInt(com.melratec.game.cn.R.styleable.WaterRippleView_rippleCount, 3);
        a.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (h > 0 && w > 0) {
            // Forces a square of the smaller measured side, e.g. 400 x 300 becomes 300 x 300, so
            // the rings stay circular and centred.
            width = w > h ? h : w;
            height = width;
            setMeasuredDimension(width, height);
            // Geometry is computed once; later measure passes with a different size keep the first
            // values.
            if (!initialized) {
                initialized = true;
                ringOffsets = new int[ringCount];
                bitmapWidth = ripple.getBitmap().getWidth();
                maxOffset = (width - bitmapWidth) / 2;
                // If the bitmap is wider than the view, offsets stay all 0 and no items are
                // loaded; initialized is already true, so this is never retried.
                if (maxOffset < 0) {
                    return;
                }
                // Spreads rings evenly from the bitmap edge: width 300 and bitmap 100 give
                // maxOffset 100, step 100 / 3 = 33, offsets 0, 33, 66.
                for (int i = 0; i < ringOffsets.length; i++) {
                    ringOffsets[i] = maxOffset / ringCount * i;
                }

                // Runs once per view; with a single ring the second argument is 0.
                new BubbleLoader(width, ringOffsets.length > 1 ? ringOffsets[1] : 0).execute();
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            for (int ringOffset : ringOffsets) {
                if (ringOffset >= 0) {
                    paint.setStrokeWidth(ringOffset);
                    // Alpha fades linearly with distance: offset 33 of 100 gives 255 - 8415 / 100
                    // = 171, offset 100 gives 0. The zero check avoids dividing by zero when
                    // bitmap and view are the same width.
                    paint.setAlpha(maxOffset == 0 ? 255 : 255 - 255 * ringOffset / maxOffset);
                    // Radius adds half the bitmap width, so offset 0 is a circle exactly the
                    // bitmap's size.
                    canvas.drawCircle(
                            width / 2,
                            height / 2,
                            ringOffset + bitmapWidth / 2, paint
                    );
                }
            }

            // Advances every ring 4 px per frame after drawing; a ring passing maxOffset restarts
            // at 0, so with maxOffset 100 a ring cycles through 26 frames.
            for (int i = 0; i < ringOffsets.length; i++) {
                ringOffsets[i] = ringOffsets[i] + 4;
                if (ringOffsets[i] > maxOffset) {
                    ringOffsets[i] = 0;
                }
            }
        }

        // Items draw in list order, each translated to its own x, y, so later items paint over
        // earlier ones; hidden items or those without a drawable are skipped.
        if (itemsLoaded) {
            for (int i = 0; i < items.size(); i++) {
                WaveItem item = items.get(i);
                if (item.drawable != null && item.visible) {
                    canvas.save();
                    canvas.translate(item.x, item.y);
                    item.drawable.draw(canvas);
                    canvas.restore();
                }
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops redrawTask and any other pending posts on this handler so the redraw loop stops
        // when the view leaves the window.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Movement starts here only if items have already loaded; otherwise onPostExecute starts it
     * later. Each call with true after loading posts a fresh set of movers.
     */
    public void setMatchFinish(boolean matchFinished) {
        this.matchFinished = matchFinished;
        startItemAnimations();
    }

    /**
     * Posts one WaveItem.Mover per item on the view's own message queue, each delayed by that
     * item's delay in ms.
     */
    private void startItemAnimations() {
        if (matchFinished && itemsLoaded) {
            for (int i = 0; i < items.size(); i++) {
                WaveItem item = items.get(i);
                item.host.postDelayed(new WaveItem.Mover(item), item.delay);
            }
        }
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * Builds the nine items off the main thread; one decoded bitmap is shared by separate
     * BitmapDrawable wrappers, one per item.
     */
    private final class BubbleLoader extends AsyncTask<Void, Void, ArrayList<WaveItem>> {
        private int width;
        private int offset;

        public BubbleLoader(int width, int offset) {
            this.width = width;
            this.offset = offset;
        }

        @Override
        protected final ArrayList<WaveItem> doInBackground(Void... params) {
            ArrayList<WaveItem> result = new ArrayList<>();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), com.melratec.game.cn.R.drawable.match_default);
            BitmapDrawable d = new BitmapDrawable(bitmap);
            // Positions mix fixed dp offsets with fractions of the view width, so the layout
            // scales only partly with view size.
            result.add(new WaveItem(d, ScreenUtil.dpToPx(90), ScreenUtil.dpToPx(70), 500, 0.7f));
            d = new BitmapDrawable(bitmap);
            result.add(new WaveItem(d, width / 2 + ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(50), 1000, 0.5f));
            d = new BitmapDrawable(bitmap);
            result.add(new WaveItem(d, width / 2 + ScreenUtil.dpToPx(80), ScreenUtil.dpToPx(80), 1800, 0.7f));
            d = new BitmapDrawable(bitmap);
            result.add(new WaveItem(d, ScreenUtil.dpToPx(30), width / 3, 2000, 0.6f));
            d = new BitmapDrawable(bitmap);
            result.add(new WaveItem(d, ScreenUtil.dpToPx(70), width / 2 + ScreenUtil.dpToPx(10), 1000, 0.6f));
            d = new BitmapDrawable(bitmap);
            result.add(new WaveItem(d, width / 2 + ScreenUtil.dpToPx(70), width / 2 - ScreenUtil.dpToPx(10), 2300, 0.6f));
            d = new BitmapDrawable(bitmap);
            result.add(new WaveItem(d, width / 2 - ScreenUtil.dpToPx(10), width / 2 + width / 4 + ScreenUtil.dpToPx(10), 2000, 0.6f));
            d = new BitmapDrawable(bitmap);
            result.add(new WaveItem(d, width / 2 + ScreenUtil.dpToPx(70), width / 2 + width / 4 - ScreenUtil.dpToPx(10), 1000, 0.7f));
            d = new BitmapDrawable(bitmap);
            result.add(new WaveItem(d, ScreenUtil.dpToPx(70), width / 2 + width / 4, 2300, 0.7f));
            return result;
        }

        @Override
        protected final void onPostExecute(ArrayList<WaveItem> result) {
            super.onPostExecute(result);
            items = result;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).host = WaveView.this;
                items.get(i).listener = new WaveItem.FinishCallback() {
                    @Override
                    public void onFinish() {
                        // Rechecks the whole list on each item's finish, so the view's listener
                        // fires only once every item reports finished.
                        boolean allFinished = true;
                        for (int i = 0; i < items.size(); i++) {
                            allFinished &= items.get(i).finished;
                        }
                        if (allFinished && finishListener != null) {
                            finishListener.onFinish();
                        }
                    }
                };
            }
            itemsLoaded = true;
            startItemAnimations();
        }
    }

    /**
     * Notified when every loaded item has finished.
     */
    public interface FinishListener {
        void onFinish();
    }
}
