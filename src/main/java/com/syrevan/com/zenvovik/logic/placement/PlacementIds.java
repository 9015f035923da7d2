/*
 * Maps an ad type number to a placement ID string. Types 1, 2, 3, 5 and 6 each have their own ID,
 * and any other value, including 4, gets a shared default.
 */
package com.syrevan.com.zenvovik.logic.placement;

public final class PlacementIds {

    /**
     * 获取广告编号
     *
     * @param id 广告类型
     * @return 广告编号
     */
    public static String getId(int id) {
        if (1 == id) {
            return "3535153";
        } else if (2 == id) {
            return "3535154";
        } else if (3 == id) {
            return "3535152";
        } else if (5 == id) {
            return "353511x";
        } else if (6 == id) {
            return "3535155";
        } else {
            return "3535158";
        }
    }
}
