/*
 * A three-image list ad on AbstractAdView. bindData resets the three image slots to a placeholder
 * and loads up to three URLs from the ad's tag list in order. resetLayout then sizes each slot to
 * a third of the usable screen width at the reference aspect ratio and hides slots that have no
 * image. prepare sets the same placeholders again.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.util.DisplayUtils;

import java.util.List;

/**
 * 三图广告
 */
public final class ListItemThreeImgAdView extends AbstractAdView {
	private AsyncImageView leftImage;
	private AsyncImageView centerImage;
	private AsyncImageView rightImage;

	// banner原始尺寸
	protected static final int refWidth = DisplayUtils.dipToPx(105);// 图片原始宽
	protected static final int refHeight = DisplayUtils.dipToPx(73);// 图片原始高
	// listitem三图总的间距
	protected static final int totalGap = DisplayUtils.dipToPx(21);// 三幅图之间、两边的间距总和

	public ListItemThreeImgAdView(Context context) {
		super(context);
	}

	@Override
	public final int getChildLayout() {
		return R.layout.layout_listitem_three_img_ad;
	}

	@Override
	public final void initViews(View parent) {
		super.initViews(parent);
		leftImage = (AsyncImageView) findViewById(R.id.iv_three_ad_left);
		centerImage = (AsyncImageView) findViewById(R.id.iv_three_ad_center);
		rightImage = (AsyncImageView) findViewById(R.id.iv_three_ad_right);

	}

	@Override
	public final void bindData(AdItem dataBindder) {
		super.bindData(dataBindder);
		if (dataBindder == null) {
			return;
		}

		if (leftImage != null) {
			leftImage.setImageResource(R.drawable.default_banner);
		}
		if (centerImage != null) {
			centerImage.setImageResource(R.drawable.default_banner);
		}
		if (rightImage != null) {
			rightImage.setImageResource(R.drawable.default_banner);
		}

		List<String> imgLists = dataBindder.getTags();
		// With no tags the placeholders stay, and resetLayout is skipped, so slot sizes and
		// visibility keep their previous values.
		if (imgLists == null || imgLists.size() == 0) {
			return;
		}
		int count = imgLists.size();
		// Tags after the third are walked but match no branch, so they are ignored.
		for (int index = 0; index < count; index++) {
			if (index == 0 && leftImage != null) {
				leftImage.setImageUrl(imgLists.get(0));
			} else if (index == 1 && centerImage != null) {
				centerImage.setImageUrl(imgLists.get(1));
			} else if (index == 2 && rightImage != null) {
				rightImage.setImageUrl(imgLists.get(2));
			}
		}

		// The tag count decides how many slots stay visible.
		resetLayout(leftImage, centerImage, rightImage, count);

	}

	/**
	 * 根据图片个数重设布局参数
	 */
	private void resetLayout(
			AsyncImageView leftImage,
			AsyncImageView centerImage,
			AsyncImageView rightImage,
			int index) {
		
		// 获取广告listitemview宽度
		int bannerWidth = DisplayUtils.getScreenWidth() - totalGap;
		// 每个广告图片宽度
		bannerWidth = bannerWidth / 3;
		// Example: on a 1080 px screen with totalGap 63, refWidth 315 and refHeight 219, the width
		// is (1080 - 63) / 3 = 339 after integer division, and the height is (int)(219 × 339 /
		// 315) = 235.
		int bannerHeight = (int) (refHeight * bannerWidth * 1.0f / refWidth);

		if (leftImage != null) {
			DisplayUtils.setViewSize(leftImage, bannerWidth, bannerHeight);
			// 隐藏图片位置
			if (index > 0) {
				leftImage.setVisibility(View.VISIBLE);
			} else {
				leftImage.setVisibility(View.GONE);
			}
		}

		if (centerImage != null) {
			DisplayUtils.setViewSize(centerImage, bannerWidth, bannerHeight);
			// 隐藏图片位置
			if (index > 1) {
				centerImage.setVisibility(View.VISIBLE);
			} else {
				centerImage.setVisibility(View.GONE);
			}
		}

		if (rightImage != null) {
			DisplayUtils.setViewSize(rightImage, bannerWidth, bannerHeight);
			// 隐藏图片位置
			if (index > 2) {
				rightImage.setVisibility(View.VISIBLE);
			} else {
				rightImage.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public final void prepare() {
		super.prepare();

		if (leftImage != null) {
			leftImage.setImageResource(R.drawable.default_banner);
		}
		if (centerImage != null) {
			centerImage.setImageResource(R.drawable.default_banner);
		}
		if (rightImage != null) {
			rightImage.setImageResource(R.drawable.default_banner);
		}
	}

	@Override
	public final void setDisplayStatus(AdDisplayStatus status) {
		super.setDisplayStatus(status);
	}
}
