/*
 * Stores ad entities by key and saves downloads of an ad's files, tracking download progress per
 * key; it keeps registered AdRecordListeners and binds a progress object to a token, item and tag.
 */
package com.cmcm.ad.engine.cache;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.data.model.BaseAdEntity;

/**
 * 广告缓存接口
 */
public interface AdCache
{
    <T extends BaseAdEntity> void put(String key, T ad);
    void remove(String key);
    void setFlag(String key, boolean saved);

    void save(AdItem ad, String downloadUrl, String fileName);
    DownloadProgress getProgress(String key);
    void addListener(AdRecordListener adRecordListener);
    void removeListener(AdRecordListener adRecordListener);
    void bind(DownloadProgress progress, String token, AdItem adItem, String tag);
}
