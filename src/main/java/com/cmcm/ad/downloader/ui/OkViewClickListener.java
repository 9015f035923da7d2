/*
 * Click listener for the OK view in the in-app dialog layout: it starts the entity's download
 * through the AdDownloadHelper singleton with the given tag and extra, calls the helper's callback
 * if one is set, and then dismisses the helper's dialog.
 */
package com.cmcm.ad.downloader.ui;

import android.view.View;

import com.cmcm.ad.data.model.BaseAdEntity;
import com.cmcm.ad.downloader.AdDownloadHelper;
import com.cmcm.ad.ui.util.miui.MiuiShopIntents;

final class OkViewClickListener implements View.OnClickListener {

    private final DownloadDialogHelper helper;
    private final BaseAdEntity entity;
    private final String tag;
    private final String extra;
    private final boolean flag;

    OkViewClickListener(DownloadDialogHelper helper , BaseAdEntity entity,
            String tag, String extra, boolean flag) {
        this.helper = helper;
        this.entity = entity;
        this.tag = tag;
        this.extra = extra;
        this.flag = flag;
    }
    
    @Override
    public void onClick(View v) {
        new MiuiShopIntents();
        AdDownloadHelper.getInstance().startDownload(entity.getDownloadUrl(), tag, entity, extra);
        if(null != helper.callback) {
            helper.callback.onAction();
        }
        // helper.dialog must already be assigned; the dismiss comes after the callback, so the
        // callback runs while the dialog is still showing.
        helper.dialog.dismiss();
    }
}
