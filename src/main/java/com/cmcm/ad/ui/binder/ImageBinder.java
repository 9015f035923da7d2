package com.cmcm.ad.ui.binder;

import android.text.TextUtils;
import android.widget.ImageView;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;
import com.cmcm.ad.ui.view.widget.AdRatioImageView;

/**
 * Description: Ad binder for image type ad
 */

public final class ImageBinder extends AdBinder {
	/**
	 * Stored on each bind, because isReady depends on it.
	 */
	private AdItem ad;
	public ImageView imageView;

	/**
	 * Bind native ad data to binder views.
	 * 
	 * @param ad native ad data instance.
	 */
	@Override
	public final void bindAd(AdItem ad) {
		this.ad = ad;
		if (!isReady()) {
			return;
		}

		String url = ad.getIconUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
        if (imageView == null) {
            return;
        }
		// Only these two view types are loaded. Any other ImageView keeps its current image.
		if (imageView instanceof AsyncImageView) {
			AsyncImageView asyncImageView = (AsyncImageView) imageView;
			// A zero placeholderResId selects the default placeholder. The placeholder covers the
			// previous image while the new URL loads.
			if (placeholderResId != 0) {
				asyncImageView.setImageResource(placeholderResId);
			} else {
				asyncImageView.setImageResource(R.drawable.new_item_holder);
			}
			asyncImageView.setImageUrl(url);
		} else if (imageView instanceof AdRatioImageView) {
			AdRatioImageView ratioImageView = (AdRatioImageView) imageView;
			if (placeholderResId != 0) {
				ratioImageView.setImageResource(placeholderResId);
			} else {
				ratioImageView.setImageResource(R.drawable.new_item_holder);
			}
			BitmapCacheManager.getInstance().loadImage(ratioImageView, url);
		}
	}


	/**
	 * Is binder ready for binding native ad data.
	 * 
	 * @return Is binder ready for binding native ad data.
	 */
	@Override
	public final boolean isReady() {
		if (ad == null || imageView == null) {
			return false;
		}

		return true;
	}

}
