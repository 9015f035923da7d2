package com.cmcm.ad.data.dataProvider.adlogic;

import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdResponseParser;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.task.AdRequestTask;

import java.util.List;

/**
 * A null response and an empty response give different codes, 10010 and 10011. Conversion runs on
 * the loader's executor, and super.onSuccess runs in every case.
 */
final class CmLoader$1 extends AdRequestTask {
    final CmLoader outer;

    CmLoader$1(CmLoader cmLoader, int count, String scene) {
        super(count, scene, null);
        this.outer = cmLoader;
    }

    @Override
    public final void onSuccess(AdResponseParser response) {
        if (response == null) {
            outer.notifyAdError("cm_h", 10010, "onLoadError");
        } else {
            List items = response.getAds();
            if (items == null || items.isEmpty()) {
                outer.notifyAdError("cm_h", 10011, "onLoadError");
            } else {
                this.outer.executor.execute(new CmLoader$2(this.outer, items));
            }
        }

        super.onSuccess(response);
    }

    @Override
    public final void onFailure(AdResponseParser response) {
        // CM搜索框请求回调失败
        this.outer.notifyAdError("cm_h", 10009, "onLoadError");
    }

}
