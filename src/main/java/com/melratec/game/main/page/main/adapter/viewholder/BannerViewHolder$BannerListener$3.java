/*
 * Runs when the banner's dialog appears. It drops every pending message and callback on the
 * banner's handler, then smooth-scrolls the pager back to its first page.
 */
package com.melratec.game.main.page.main.adapter.viewholder;

import com.melratec.game.main.page.widget.BannerView;

final class BannerViewHolder$BannerListener$3 implements BannerView.OnDialogShowListener {

	final BannerViewHolder.BannerListener listener;

	BannerViewHolder$BannerListener$3(BannerViewHolder.BannerListener bannerListener) {
		listener = bannerListener;
	}

	@Override
	public final void onShow() {
		if(listener.banner.handler != null) {
			listener.banner.handler.removeCallbacksAndMessages(null);
		}

		if(listener.banner.pager != null) {
			listener.banner.pager.setCurrentItem(0,true);
		}

	}
}
