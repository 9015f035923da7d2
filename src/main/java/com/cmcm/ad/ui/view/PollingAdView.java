/*
 * Shows a rotating ad carousel. bindData reads the bound ad's landing URL as JSON, parses its
 * "mpa" array into PollingItem entries, and then fills a CycleViewPager with pages, one indicator
 * dot per real entry and a click listener that passes a page's pkgUrl to the bound ad. In cycle
 * mode the pager starts on the first real entry rather than on the leading copy. An empty or
 * unparseable list hides the pager.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.view.base.AppAdView;
import com.cmcm.ad.ui.view.widget.CycleViewPager;
import com.cmcm.ad.ui.view.widget.PagerTouchForwarder;
import com.cmcm.ad.ui.view.widget.PollingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮询广告位
 * 使用 CycleViewPager 实现轮循效果
 *
 * @see com.cmcm.ad.ui.view.widget.CycleViewPager
 */
public final class PollingAdView extends AppAdView {
    private CycleViewPager pager;
    /**
     * A page whose pkgUrl is empty ignores the click. Otherwise the bound ad gets the click, with
     * that URL.
     */
    private CycleViewPager.ItemClickListener pageListener = new CycleViewPager.ItemClickListener() {
        @Override
        public final void onItemClick(PollingItem item) {
            if (TextUtils.isEmpty(item.pkgUrl)) {
                return;
            }
            bindAd.onAdClick(item.pkgUrl);
        }
    };

    public PollingAdView(Context context) {
        super(context);
    }


    @Override
    public final int getChildLayout() {
        return R.layout.layout_polling_ad_view;
    }

    @Override
    public final void initViews(View contentView) {
        super.initViews(contentView);
        // bindData writes to pager directly, so initViews must run before bindData.
        pager = (CycleViewPager) findViewById(R.id.polling_view_pager);
    }

    @Override
    public final void bindData(AdItem data) {
        super.bindData(data);
        // Indicator drawables and mode flags are set before the pages are built, because the code
        // below reads viewPager.cycle to decide the page layout.
        pager.selectedIndicatorRes = R.drawable.ad_module_select;
        pager.normalIndicatorRes = R.drawable.ad_module_unselect;
        pager.setWheel(false);
        pager.setCycle(true);

        if (pager != null) {
            // The landing URL field is read as the JSON carousel list that parseAdList handles.
            final String adListStr = bindAd.getLandingUrl();
            CycleViewPager viewPager = pager;
            List<PollingItem> adList = parseAdList(adListStr);
            CycleViewPager.ItemClickListener clickListener = pageListener;
            // A null result (empty string) and an empty list (missing "mpa" key or a parse error)
            // both hide the pager and return before its old pages are cleared.
            if (adList == null || adList.size() == 0) {
                viewPager.setVisibility(View.GONE);
                return;
            }
            viewPager.pageViews.clear();
            viewPager.adItems = adList;
            int i;
            // in cycle mode the last item is prepended and the first one appended
            if (viewPager.cycle) {
                viewPager.pageViews.add(viewPager.createAdView(viewPager.context, viewPager.adItems.get(viewPager.adItems.size() - 1)));
                for (i = 0; i < viewPager.adItems.size(); i++) {
                    viewPager.pageViews.add(viewPager.createAdView(viewPager.context, viewPager.adItems.get(i)));
                }
                viewPager.pageViews.add(viewPager.createAdView(viewPager.context, viewPager.adItems.get(0)));
            } else {
                for (i = 0; i < viewPager.adItems.size(); i++) {
                    viewPager.pageViews.add(viewPager.createAdView(viewPager.context, viewPager.adItems.get(i)));
                }

            }

            if (viewPager.pageViews == null || viewPager.pageViews.size() == 0) {
                viewPager.setVisibility(View.GONE);
                return;
            }

            viewPager.itemClickListener = clickListener;
            //indicator
            int count = viewPager.pageViews.size();
            viewPager.indicators = new ImageView[count];
            if (viewPager.cycle) {
                viewPager.indicators = new ImageView[count - 2];
            }

            viewPager.indicatorLayout.removeAllViews();
            // removeAllViews above keeps dots from earlier binds from piling up; each new dot gets
            // 10 px margins on the left and right.
            for (i = 0; i < viewPager.indicators.length; i++) {
                viewPager.indicators[i] = new ImageView(viewPager.context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(10, 0, 10, 0);
                viewPager.indicators[i].setLayoutParams(lp);
                viewPager.indicatorLayout.addView(viewPager.indicators[i]);
            }

            viewPager.adapter = viewPager.new PageAdapter();
            viewPager.setIndicator(0);
            viewPager.viewPager.setOffscreenPageLimit(3);
            viewPager.viewPager.setPageMargin(20);

            // The CycleViewPager itself receives page changes from its inner ViewPager, and
            // touches on viewPagerBox reach it through PagerTouchForwarder.
            viewPager.viewPager.setOnPageChangeListener(viewPager);
            viewPager.viewPager.setAdapter(viewPager.adapter);

            viewPager.viewPagerBox.setOnTouchListener(new PagerTouchForwarder(viewPager));

            viewPager.pageViews.size();
            // Page 1 in cycle mode is the first real item after the leading copy; otherwise the
            // pager starts at page 0.
            i = viewPager.cycle ? 1 : 0;

            viewPager.viewPager.setCurrentItem(i);
            // The guide arrow loops forever: it moves 100 px left while fading from full to 10
            // percent opacity over 1.5 s, then restarts.
            if (viewPager.showGuideArrow) {
                TranslateAnimation animation = new TranslateAnimation(0.1F, -100.0F, 0.1F, 0.1F);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(AnimationSet.RESTART);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());

                AlphaAnimation fadeAnimation = new AlphaAnimation(1.0F, 0.1F);
                fadeAnimation.setRepeatCount(Animation.INFINITE);
                fadeAnimation.setRepeatMode(AnimationSet.RESTART);
                fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                viewPager.arrowAnimation = new AnimationSet(true);
                viewPager.arrowAnimation.addAnimation(animation);
                viewPager.arrowAnimation.addAnimation(fadeAnimation);
                viewPager.arrowAnimation.setDuration(1500L);
                viewPager.guideArrow.setVisibility(View.VISIBLE);
                viewPager.guideArrow.startAnimation(viewPager.arrowAnimation);
            }
        }
    }


    /**
     * @param adListString JSON string holding the "mpa" item list
     *                     轮询广告列表解析
     * @return 解析出的条目集合，字符串为空时返回 null
     * @see com.cmcm.ad.ui.view.widget.PollingItem
     */
    private static List<PollingItem> parseAdList(String adListString) {
        // Null or empty input returns null, which bindData treats the same as an empty list.
        if (TextUtils.isEmpty(adListString)) {
            return null;
        }
        JSONArray jsonArray;
        List<PollingItem> adItemList = new ArrayList<PollingItem>();
        JSONObject obj;
        try {
            obj = new JSONObject(adListString);
            // A missing or null "mpa" key, a value that is not an array, and an empty array all
            // give an empty list rather than null.
            if (obj.isNull("mpa")) {
                return adItemList;
            }
            jsonArray = obj.optJSONArray("mpa");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return adItemList;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject adJson = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the result can be shorter than
                // the array.
                if (adJson != null) {
                    PollingItem item = new PollingItem();
                    // Each key is copied only when it is present and not null, so absent fields
                    // keep PollingItem's defaults; an "ac" or "mpa_id" that cannot be read as a
                    // number gives 0.
                    if (!adJson.isNull("ac")) {
                        item.action = adJson.optInt("ac", 0);
                    }
                    if (!adJson.isNull("mpa_id")) {
                        item.mpaId = adJson.optInt("mpa_id", 0);
                    }
                    if (!adJson.isNull("pic_url")) {
                        item.picUrl = adJson.optString("pic_url", "");
                    }
                    if (!adJson.isNull("pkg_url")) {
                        item.pkgUrl = adJson.optString("pkg_url", "");
                    }
                    if (!adJson.isNull("title")) {
                        item.title = adJson.optString("title", "");
                    }
                    adItemList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adItemList;
    }

}
