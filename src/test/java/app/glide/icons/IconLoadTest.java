package app.glide.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.melratec.game.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Icons load through the app's Glide module (found from the manifest): the package://,
 * drawable:// and iconfont:// models.
 */
@RunWith(RobolectricTestRunner.class)
public class IconLoadTest {

    /** Glide loads off the main thread and delivers on it: idle the main looper meanwhile. */
    static <T> T await(Future<T> load) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!load.isDone() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return load.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void thePackageIconLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an installed app with its launcher icon
        Drawable installed = new ColorDrawable(0xFF4CAF50);
        Shadows.shadowOf(app.getPackageManager()).setApplicationIcon("com.example.installed", installed);
        Drawable icon = await(Glide.with(app).load("package://com.example.installed").submit());
        assertTrue(icon instanceof ColorDrawable);
        assertEquals(0xFF4CAF50, ((ColorDrawable) icon).getColor());
    }

    @Test
    public void aDrawableIdLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Drawable image = await(Glide.with(app).load("drawable://" + R.mipmap.melratec_launch).submit());
        assertTrue(image instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) image).getBitmap().getWidth() > 0);
    }

    /** Drawn for real (native graphics), so the text has its bounds in the bundled font. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStringDrawnInTheIconFontLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Drawable glyph = await(Glide.with(app).load("iconfont://" + R.string.app_name).submit());
        assertTrue(glyph instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) glyph).getBitmap().getWidth() > 0);
    }
}
