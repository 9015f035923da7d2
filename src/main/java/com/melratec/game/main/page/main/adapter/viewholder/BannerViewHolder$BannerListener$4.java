/*
 * Gson type token for GameBean. Subclassing it keeps the generic type at runtime, so Gson can
 * deserialize into GameBean.
 */
package com.melratec.game.main.page.main.adapter.viewholder;

import com.google.gson.reflect.TypeToken;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

final class BannerViewHolder$BannerListener$4 extends TypeToken<GameBean> {

	final BannerViewHolder.BannerListener listener;

	BannerViewHolder$BannerListener$4(BannerViewHolder.BannerListener bannerListener) {
		super();
		listener = bannerListener;
	}
}
