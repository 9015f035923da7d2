/*
 * Renders a string resource as glyphs from the bundled icon font into a pooled bitmap. An
 * "iconfont" Uri carries the string resource id as its host; decode looks up that text, measures
 * it with a 250-pixel stroke paint, takes an ARGB_8888 bitmap of exactly the measured size from
 * the pool and draws the text so its bounds start at the origin. The requested width and height
 * are not used.
 */
package app.glide.icons;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public final class IconFontDecoder implements ResourceDecoder {

    @Override
    public final Resource decode(Object model, int width, int height,
                                               Options options) {
        int resId = Integer.parseInt(((Uri) model).getHost());
        String text = resources.getString(resId);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(250);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTypeface(Typeface.createFromAsset(resources.getAssets(),
                "fonts/CMS_IconFonts.ttf"));
        textPaint.setColor(Color.BLACK);
        Rect textRect = new Rect();
        // Bounds are relative to the baseline origin, so top is usually negative: left 3, top
        // -200, right 203, bottom 10 yields a 200 by 210 bitmap.
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        final int bitmapWidth = textRect.width();
        final int bitmapHeight = textRect.height();
        Bitmap bitmap = bitmapPool.get(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Offsetting by -left and -top moves the measured box to (0,0); with left 3 and top -200,
        // the text is drawn at x -3 on baseline y 200.
        canvas.drawText(text, -textRect.left, -textRect.top, textPaint);
        // When Glide recycles this resource, the bitmap goes back to the same pool.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public final boolean handles(Object model, Options options) {
        // The model is cast to Uri without a check, so this decoder only fits Uri data.
        return "iconfont".equals(((Uri) model).getScheme());
    }

    private Resources resources;
    private final BitmapPool bitmapPool;

    IconFontDecoder(Resources resources, BitmapPool bitmapPool) {
        this.resources = resources;
        this.bitmapPool = bitmapPool;
    }

}
