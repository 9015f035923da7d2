package com.cmcm.ad.ui.util;

import com.cmcm.ad.AdResources;
import com.cmcm.ad.engine.ad.AdItem;

public final class AdIconUtils {

    public static int getAdIconRes(AdItem adItem) {
        if (adItem == null) {
            return 0;
        }
        int iconId = AdResources.DrawableRes.adsideicon_cmcm;
        switch (adItem.getStyle()) {
            case 1:
            case 2:
                // pick the logo by the ad's source type
                switch (adItem.getClicks()) {
                    case 105:
                        iconId = AdResources.DrawableRes.logo_inmobi;
                        break;
                    case 108:
                        iconId = AdResources.DrawableRes.logo_taobao;
                        break;
                    case 73:
                        iconId = AdResources.DrawableRes.logo_huzhong;
                        break;
                    case 98:
                        iconId = AdResources.DrawableRes.logo_jingzan;
                        break;
                    case 110:
                        iconId = AdResources.DrawableRes.logo_kuantong;
                        break;
                    case 302:
                        iconId = AdResources.DrawableRes.logo_yidong;
                        break;
                    case 71:
                        iconId = AdResources.DrawableRes.logo_yingcheng;
                        break;
                    case 90:
                        iconId = AdResources.DrawableRes.logo_youshu;
                        break;
                    default:
                        iconId = AdResources.DrawableRes.adsideicon_cmcm;
                        break;
                }

                break;

            case 4:
                iconId = AdResources.DrawableRes.adsideicon_gdt;
                break;
            case 5:
                iconId = AdResources.DrawableRes.adsideicon_tt;
                break;
            case 3:
                iconId = AdResources.DrawableRes.adsideicon_baidu;
                break;
        }

        return iconId;
    }
}
