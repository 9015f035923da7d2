package ks.cm.antivirus.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.util.Hashtable;

/**
 * Common util for font.
 */
public final class FontUtil {

    /**
     * Keyed by the name as passed, without the "fonts/" prefix. Get and put are separate calls, so
     * two threads may both load one font; the later put wins.
     */
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    /**
     * Loads a specific font from the specified assets.
     * Loading the compress font may cost time.
     *
     * @param fontName fonts file name or path in assets. e.g. "roboto-light.ttf"
     * @return the loaded font, Typeface.DEFAULT if none was loaded, or null if loading threw
     */
    public static Typeface loadAssetFont(final Context context, final String fontName) {
        Typeface tf = null;
        if (fontCache != null) {
            tf = fontCache.get(fontName);
            if (tf == null) {
                // A thrown error returns null and is not cached, so every call retries the load.
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                } catch (Exception e) {
                    return null;
                }

                if (tf != null) {
                    fontCache.put(fontName, tf);
                }
            }
        }
        // A null from createFromAsset yields DEFAULT, unlike a thrown error.
        if (tf == null) {
            tf = Typeface.DEFAULT;
        }
        return tf;
    }

    /**
     * Gets the system light sans-serif typeface.
     *
     * @return the light font or null below API 16
     */
    public static Typeface getLightTypeface() {
        return createTypeface(ANDROID_ROBOTO_LIGHT, Typeface.NORMAL);
    }

    public static final int ANDROID_DEFAULT = 0;
    public static final int ANDROID_ROBOTO_LIGHT = 1;
    public static final int ANDROID_ROBOTO_CONDENSED = 2;
    public static final int ANDROID_ROBOTO_THIN = 3;
    public static final int ANDROID_ROBOTO_MEDIUM = 4;

    /**
     * Maps a family id to a system family name; null below API 16.
     */
    public static Typeface createTypeface(int androidFamily, int style) {

        String family = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        switch (androidFamily) {
            case ANDROID_ROBOTO_LIGHT:
                family = "sans-serif-light";
                break;
            case ANDROID_DEFAULT:
                family = "sans-serif";
                break;
            case ANDROID_ROBOTO_CONDENSED:
                family = "sans-serif-condensed";
                break;
            // Thin needs API 17, so API 16 gets light instead.
            case ANDROID_ROBOTO_THIN:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    family = "sans-serif-light";
                    break;
                }
                family = "sans-serif-thin";
                break;
            // Medium needs API 21; earlier versions get plain sans-serif.
            case ANDROID_ROBOTO_MEDIUM:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    family = "sans-serif-medium";
                    break;
                }
                family = "sans-serif";
                break;
            // Ids outside 0 to 4 pass the name "fallback" to Typeface.create.
            default:
                family = "fallback";
                break;
        }
        return Typeface.create(family, style);
    }

}
