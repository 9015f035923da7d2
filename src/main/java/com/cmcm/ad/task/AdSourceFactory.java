/*
 * Builds the ad channels for a placement from SdkSession's config list, in list order. An entry
 * counts only if the config is non-null, its type and slot id are non-empty and its weight is
 * positive. A type of tt, cm or gdtv, matched ignoring case, picks the channel class, and any
 * other type is dropped. A null config list gives an empty list.
 */
package com.cmcm.ad.task;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.SdkSession;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.model.SdkConfig;
import com.cmcm.ad.g.a.contract.AdChannel;
import com.cmcm.ad.g.a.loader.CmcmRewardChannel;
import com.cmcm.ad.g.a.loader.TianMaRewardChannel;
import com.cmcm.ad.g.a.loader.TtRewardLoader;

import java.util.ArrayList;
import java.util.List;

public final class AdSourceFactory {
	public static List<AdChannel> createAdSources(Context context, String placeId) {
		List<AdChannel> list = new ArrayList<AdChannel>(6);
		SdkSession sdkSession = SdkSession.getInstance();
		List<SdkConfig> sdkConfigs = sdkSession.getConfigs(placeId);
		if (sdkConfigs != null) {
			for (SdkConfig sdkConfig : sdkConfigs) {
				// Weight only filters here; for example, weights 5 and 1 both pass and keep their
				// list order.
				if (sdkConfig != null && !TextUtils.isEmpty(sdkConfig.type) && !TextUtils.isEmpty(sdkConfig.slotId) && sdkConfig.weight > 0) {
					if ("tt".equalsIgnoreCase(sdkConfig.type)) {
						TtRewardLoader loader = new TtRewardLoader(context, placeId, sdkConfig.slotId);
						list.add(loader);
					} else if ("cm".equalsIgnoreCase(sdkConfig.type)) {
						CmcmRewardChannel loader = new CmcmRewardChannel(context, placeId, sdkConfig.slotId);
						list.add(loader);
					} else if ("gdtv".equalsIgnoreCase(sdkConfig.type)) {
						TianMaRewardChannel loader = new TianMaRewardChannel(context, placeId, sdkConfig.slotId);
						list.add(loader);
					}
				} else {
					// An unusable entry is skipped, so entries after it are still
					// built.
					continue;
				}
			}
		}

		return list;
	}

}
