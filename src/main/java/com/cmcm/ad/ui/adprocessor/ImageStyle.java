/*
 * Shows an ad's icon in an ImageView: bind keeps the item and, when the view is set and the item
 * has an icon URL, puts a placeholder in place and starts loading the URL. type doubles as the
 * placeholder resource id, with zero selecting the default holder drawable.
 */
package com.cmcm.ad.ui.adprocessor;

import android.text.TextUtils;
import android.widget.ImageView;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;
import com.cmcm.ad.ui.view.widget.AdRatioImageView;

public final class ImageStyle extends AdStyle {

    private AdItem adData;
    public ImageView imageView;

    @Override
    public final void bind(AdItem adItem) {
        adData = adItem;
        if (!isReady()) return;

        String url = adData.getIconUrl();
        if (TextUtils.isEmpty(url)) return;

        if (imageView == null) return;
        // Only these two view kinds are loaded: AsyncImageView fetches the URL itself, while
        // AdRatioImageView goes through the shared BitmapCacheManager; any other ImageView is left
        // as it was.
        if (imageView instanceof AsyncImageView) {
            AsyncImageView asyncImageView = (AsyncImageView) imageView;
            if (type != 0) {
                asyncImageView.setImageResource(type);
            } else {
                asyncImageView.setImageResource(R.drawable.new_item_holder);
            }
            asyncImageView.setImageUrl(url);
        } else if (imageView instanceof AdRatioImageView) {
            AdRatioImageView ratioImageView = (AdRatioImageView) imageView;
            if (type != 0) {
                ratioImageView.setImageResource(type);
            } else {
                ratioImageView.setImageResource(R.drawable.new_item_holder);
            }
            BitmapCacheManager.getInstance().loadImage(ratioImageView, url);
        }
    }

    @Override
    public final boolean isReady() {
        return adData != null && imageView != null;
    }
}
