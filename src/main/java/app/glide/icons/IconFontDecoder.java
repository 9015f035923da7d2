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

import com.bumptech.glide.d.b.s;
import com.bumptech.glide.d.j;
import com.bumptech.glide.d.k;

/**
 * Draws one string resource, in the bundled icon font, into a pooled bitmap cut to the glyph
 * bounds.
 */
public final class IconFontDecoder implements k {

    @Override
    public final s a(Object model, int width, int height,
                                               j options) {
        int resId = Integer.parseInt(((Uri) model).getHost());
        String text = resources.getString(resId);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The size is fixed at 250 px. The width and height arguments are not used.
        textPaint.setTextSize(250);
        textPaint.setStyle(Paint.Style.STROKE);
        // The typeface is created from assets on every decode.
        textPaint.setTypeface(Typeface.createFromAsset(resources.getAssets(),
                "fonts/CMS_IconFonts.ttf"));
        textPaint.setColor(Color.BLACK);
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        // The bitmap is exactly the text bounds, so text with empty bounds gives 0 by 0.
        final int bitmapWidth = textRect.width();
        final int bitmapHeight = textRect.height();
        Bitmap bitmap = bitmapPool.a(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The baseline sits at -top so the glyph's top edge lands on y 0. For example, a top of
        // -180 draws at y 180.
        canvas.drawText(text, 0, -textRect.top, textPaint);
        return com.bumptech.glide.d.d.a.e_2.a(bitmap, bitmapPool);
    }

    @Override
    public final boolean a(Object model, j options) {
        // Only the "iconfont" scheme is handled.
        return "iconfont".equals(((Uri) model).getScheme());
    }

    private Resources resources;
    private final com.bumptech.glide.d.b.a.e_2 bitmapPool;

    IconFontDecoder(Resources resources, com.bumptech.glide.d.b.a.e_2 bitmapPool) {
        this.resources = resources;
        this.bitmapPool = bitmapPool;
    }

}
