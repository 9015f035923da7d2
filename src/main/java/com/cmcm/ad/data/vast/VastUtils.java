/*
 * Helpers for VAST tracking: a random digit string for cache-busting macros, and a parser that
 * turns VAST time offsets into positions comparable with a video duration.
 */
package com.cmcm.ad.data.vast;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class VastUtils {

    /**
     * Creates a random string of numbers. Used for cache busting
     *
     * @return a random string of numbers
     */
    public static String randomCacheBuster() {
        Integer num = null;
        try {
            Random rn = new Random();
            // nextInt(99999999) yields 0 to 99999998, so the value lies in 10000000..109999998,
            // which is eight or nine digits.
            int d = 10000000 + rn.nextInt(99999999);
            num = d;

            // The US-locale formatter inserts comma grouping separators, and commas are stripped
            // afterwards. Any exception makes this return null.
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            String numStr = formatter.format(num);
            return numStr.replace(",", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static long parseOffset(long duration, String textOffset) {
        try {
            // A blank offset gives -1; a null one throws inside the try and also ends at -1, as
            // does any format other than a percentage or hh:mm:ss.
            if (TextUtils.isEmpty(textOffset.trim())) {
                return -1;
            }

            if (textOffset.endsWith("%")) {
                Double pct = Double.valueOf(textOffset.substring(0, textOffset.indexOf("%")));
                // "25%" with duration 20000 gives 5000; 100% or more is clamped to the duration.
                long retval = (long) ((double) duration * (pct / 100.0D));
                if (retval >= duration) {
                    return duration;
                } else {
                    return retval;
                }
            }

            if (textOffset.contains(".")) {
                // Fractional seconds are dropped, so "00:01:05.500" gives 65000, unclamped; "65"
                // has no colons and gives -1.
                textOffset = textOffset.substring(0, textOffset.indexOf("."));
            }

            String numbers[] = textOffset.split(":");

            if (numbers.length == 3) {
                int hrs = Integer.parseInt(numbers[0]);
                int mins = Integer.parseInt(numbers[1]);
                int sec = Integer.parseInt(numbers[2]);
                return (hrs * 3600 + mins * 60 + sec) * 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
}
