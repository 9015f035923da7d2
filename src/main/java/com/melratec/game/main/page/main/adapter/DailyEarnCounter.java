/*
 * Keeps a process-wide map from names to integer earn counts, filled lazily from a JSON object
 * stored in GlobalPref under "game_earn_count_map". Both readers load the map only while it is
 * empty, and recordEarnCount writes only to memory. The same map also holds the "update_date"
 * entry, which isUpdateNeeded compares with today's yyyyMMdd number to decide whether the counts
 * are stale.
 */
package com.melratec.game.main.page.main.adapter;

import com.melratec.game.main.sp.GlobalPref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyEarnCounter {

    private static volatile DailyEarnCounter instance;

    /**
     * Holds the game counts and the update_date entry together, because loadCounts copies every
     * key of the stored object into it.
     */
    HashMap<String, Integer> earnCounts = new HashMap<>();
    String updateDateKey = "update_date";

    public static DailyEarnCounter getInstance() {
        if (instance == null) {
            synchronized (DailyEarnCounter.class) {
                if (instance == null) {
                    instance = new DailyEarnCounter();
                }
            }
        }
        return instance;
    }

    private DailyEarnCounter() {
        //empty
    }

    public final void recordEarnCount(String gameName, int count) {
        if (earnCounts.containsKey(gameName)) {
            earnCounts.remove(gameName);
        }
        earnCounts.put(gameName, count);
    }

    public static int getTodayDate() {
        // Gives eight digits with year, then month, then day, so a later day always gives a larger
        // int, which isUpdateNeeded relies on.
        return Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    private void loadCounts() {
        String json = GlobalPref.getInstance(0).getString("game_earn_count_map",
                "");

        earnCounts.clear();

        // If the stored text does not parse as a JSON object, the exception is printed and the map
        // stays empty, so the next getEarnCount or isUpdateNeeded call reads the preference again.
        try {
            JSONObject jsonArray = new JSONObject(json);
            final Iterator<String> it = jsonArray.keys();
            while (it.hasNext()) {
                String key = it.next();
                int value = jsonArray.getInt(key);
                earnCounts.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final int getEarnCount(String name) {
        // Loading depends on the map being empty rather than on a flag, so a stored object with no
        // keys is read again on every call.
        if (earnCounts.size() == 0) {
            this.loadCounts();
        }
        if (earnCounts.containsKey(name)) {
            return earnCounts.get(name);
        }
        return 0;
    }

    public final boolean isUpdateNeeded() {
        if (earnCounts.size() == 0) {
            this.loadCounts();
        }
        Integer lastUpdateTime = earnCounts.get(updateDateKey);
        if (lastUpdateTime == null) {
            return true;
        }
        final int todayDate = getTodayDate();
        // A missing update date counts as needing an update, while an equal date means today's
        // data is current.
        return todayDate > lastUpdateTime;
    }
}
