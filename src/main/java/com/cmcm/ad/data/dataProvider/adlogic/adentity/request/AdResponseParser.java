package com.cmcm.ad.data.dataProvider.adlogic.adentity.request;

import android.text.TextUtils;

import com.cmcm.ad.data.dataProvider.adlogic.adentity.AdDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer for one position: {adn, ads[], code, offset, show_type, total_ads}.
 */
public final class AdResponseParser {
    public String posId;
    public int code = -1;
    public int adn;
    public int offset;
    public int showType;
    public int totalAds;
    private final List<AdDetails> ads = new ArrayList<AdDetails>();

    /**
     * Null when the text is empty or not JSON.
     */
    public static AdResponseParser parse(String posId, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            AdResponseParser parser = new AdResponseParser();
            parser.posId = posId;
            parser.code = root.optInt("code", -1);
            parser.adn = root.optInt("adn");
            parser.offset = root.optInt("offset");
            parser.showType = root.optInt("show_type");
            parser.totalAds = root.optInt("total_ads");
            JSONArray list = root.optJSONArray("ads");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject ad = list.optJSONObject(i);
                if (ad != null) {
                    parser.ads.add(AdDetails.fromJson(posId, ad));
                }
            }
            return parser;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public List<AdDetails> getAds() {
        return ads;
    }

    public List<AdDetails> getAdList() {
        return ads;
    }

    @Override
    public String toString() {
        return "AdResponseParser{posId=" + posId + ", code=" + code + ", ads=" + ads.size() + "}";
    }
}
