/*
 * Positive-button listener for the confirm dialog: it starts the entity's download through the
 * AdDownloadHelper singleton with the given tag and extra, then calls the helper's callback if one
 * is set.
 */
package com.cmcm.ad.downloader.ui;

import android.content.DialogInterface;

import com.cmcm.ad.data.model.BaseAdEntity;
import com.cmcm.ad.downloader.AdDownloadHelper;
import com.cmcm.ad.ui.util.miui.MiuiShopIntents;

final class OkDialogClickListener implements DialogInterface.OnClickListener{

    private final DownloadDialogHelper helper;
    private final BaseAdEntity entity;
    private final String tag;
    private final String extra;
    private final boolean flag;

    OkDialogClickListener(DownloadDialogHelper helper , BaseAdEntity entity,
            String tag, String extra, boolean flag) {
        this.helper = helper;
        this.entity = entity;
        this.tag = tag;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new MiuiShopIntents();
        // DownloadDialogHelper passes the package-name string as the tag and null as the extra.
        AdDownloadHelper.getInstance().startDownload(entity.getDownloadUrl(), tag, entity, extra);
        if(null != helper.callback) {
            helper.callback.onAction();
        }
    }
}
