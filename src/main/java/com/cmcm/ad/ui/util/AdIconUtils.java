/*
 * Maps an ad item to a drawable resource id for its source logo. A null item gives 0, and any
 * source type or sub-value not listed below keeps the default side icon.
 */
package com.cmcm.ad.ui.util;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;

public final class AdIconUtils {

    public static int getAdIconRes(AdItem adItem) {
        // 0 is never a valid Android resource id, so callers must treat it as "no icon".
        if (adItem == null) {
            return 0;
        }
        int iconId = R.drawable.adsideicon_cmcm;
        // pick the logo by the ad's source type
        switch (adItem.getSourceType()) {
            // Source types 1 and 2 share one path and choose the logo from the item's getClicks()
            // value, which the comment below calls the server's res_type; for example, type 1 with
            // value 999 matches no case and keeps the default.
            case 1:
            case 2:
                // picks ads: by the server's res_type
                switch (adItem.getClicks()) {
                    case 105:
                        iconId = R.drawable.logo_inmobi;
                        break;
                    case 108:
                        iconId = R.drawable.logo_taobao;
                        break;
                    case 73:
                        iconId = R.drawable.logo_huzhong;
                        break;
                    case 98:
                        iconId = R.drawable.logo_jingzan;
                        break;
                    case 110:
                        iconId = R.drawable.logo_kuantong;
                        break;
                    case 302:
                        iconId = R.drawable.logo_yidong;
                        break;
                    case 71:
                        iconId = R.drawable.logo_yingcheng;
                        break;
                    case 90:
                        iconId = R.drawable.logo_youshu;
                        break;
                    // Unlisted values reset to the same default that was assigned before the outer
                    // switch.
                    default:
                        iconId = R.drawable.adsideicon_cmcm;
                        break;
                }

                break;

            case 4:
                iconId = R.drawable.adsideicon_gdt;
                break;
            case 5:
                iconId = R.drawable.adsideicon_tt;
                break;
            case 3:
                iconId = R.drawable.adsideicon_baidu;
                break;
        }

        // Source types outside 1–5 match no case, so iconId keeps the default side icon.
        return iconId;
    }
}
