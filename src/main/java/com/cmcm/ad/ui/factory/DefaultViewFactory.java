/*
 * Turns an ad item into its renderer view. createView switches on adItem.getAdType() and reuses
 * the passed convertView when it is already the view class for that type; otherwise it constructs
 * a new view. It then binds the item and attaches the display status before returning. Types 11,
 * 15 and 16 always build a fresh view, and any type without a case of its own, such as 7 or 23,
 * gets the same view as type 0. One shared instance is handed out through getInstance.
 */
package com.cmcm.ad.ui.factory;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.ui.view.CircleAdView;
import com.cmcm.ad.ui.view.GiftBoxAdView;
import com.cmcm.ad.ui.view.ListItemBigAdView;
import com.cmcm.ad.ui.view.ListItemSmallAdView;
import com.cmcm.ad.ui.view.ListItemThreeImgAdView;
import com.cmcm.ad.ui.view.MainTabAdView;
import com.cmcm.ad.ui.view.ItemBigAdView;
import com.cmcm.ad.ui.view.TitleItemAdView;
import com.cmcm.ad.ui.view.InterstitialAdView;
import com.cmcm.ad.ui.view.NativeAdView;
import com.cmcm.ad.ui.view.OneTapAdView;
import com.cmcm.ad.ui.view.BigCardAdView;
import com.cmcm.ad.ui.view.PollingAdView;
import com.cmcm.ad.ui.view.SaverBigCardAdView;
import com.cmcm.ad.ui.view.SaverSmallCardAdView;
import com.cmcm.ad.ui.view.TopBannerAdView;
import com.cmcm.ad.ui.view.RewardVideoAdView;
import com.cmcm.ad.ui.view.SmallNoBtnAdView;
import com.cmcm.ad.ui.view.NormalItemAdView;
import com.cmcm.ad.ui.view.VideoSplashView;
import com.cmcm.ad.ui.view.ImageVideoSplashView;
import com.cmcm.ad.ui.view.SplashAdView;
import com.cmcm.ad.ui.view.WeatherSplashView;

public class DefaultViewFactory implements ViewFactory {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile DefaultViewFactory instance;
    public static ViewFactory getInstance() {
        // The unsynchronized check avoids taking the lock once the instance exists. The second
        // check inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (DefaultViewFactory.class) {
                if (instance == null) {
                    instance = new DefaultViewFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public final AdRenderer createView(Context context, AdItem adItem, AdDisplayStatus displayStatus, View convertView) {
        // A null item returns null before its type is read; a null context returns null after it.
        if (adItem == null)
            return null;

        // The type number alone selects the view class; nothing else about the item is inspected
        // here.
        int adType = adItem.getAdType();

        AdRenderer adView = null;
        // With no context no view can be built, so adView stays null and the null return below is
        // taken.
        if (null == context) {
            adView = null;
        } else {
            // Each case follows the same pattern: the instanceof test keeps a recycled view only
            // when it is the expected class or a subclass of it, so a convertView left over from
            // another type is dropped. Example: type 2 with a ListItemBigAdView as convertView
            // builds a new ListItemSmallAdView.
            switch (adType) {
                case 0:
                    if (convertView != null && convertView instanceof ListItemBigAdView) {
                        adView = (ListItemBigAdView) convertView;
                    } else {
                        adView = new ListItemBigAdView(context);
                    }
                    break;
                case 1:
                    if (convertView != null && convertView instanceof ListItemThreeImgAdView) {
                        adView = (ListItemThreeImgAdView) convertView;
                    } else {
                        adView = new ListItemThreeImgAdView(context);
                    }
                    break;
                case 2:
                    if (convertView != null && convertView instanceof ListItemSmallAdView) {
                        adView = (ListItemSmallAdView) convertView;
                    } else {
                        adView = new ListItemSmallAdView(context);
                    }
                    break;
                case 3:
                    if (convertView != null && convertView instanceof TitleItemAdView) {
                        adView = (TitleItemAdView) convertView;
                    } else {
                        adView = new TitleItemAdView(context);
                    }
                    break;
                case 4:
                    if (convertView != null && convertView instanceof ItemBigAdView) {
                        adView = (ItemBigAdView) convertView;
                    } else {
                        adView = new ItemBigAdView(context);
                    }
                    break;
                case 5:
                    if (convertView != null && convertView instanceof NormalItemAdView) {
                        adView = (NormalItemAdView) convertView;
                    } else {
                        adView = new NormalItemAdView(context);
                    }
                    break;
                case 6:
                    if (convertView != null && convertView instanceof NativeAdView) {
                        adView = (NativeAdView) convertView;
                    } else {
                        adView = new NativeAdView(context);
                    }
                    break;
                case 8:
                    if (convertView != null && convertView instanceof GiftBoxAdView) {
                        adView = (GiftBoxAdView) convertView;
                    } else {
                        adView = new GiftBoxAdView(context);
                    }
                    break;
                case 9:
                    if (convertView != null && convertView instanceof CircleAdView) {
                        adView = (CircleAdView) convertView;
                    } else {
                        adView = new CircleAdView(context);
                    }
                    break;
                case 10:
                    if (convertView != null && convertView instanceof OneTapAdView) {
                        adView = (OneTapAdView) convertView;
                    } else {
                        adView = new OneTapAdView(context);
                    }
                    break;
                // Type 11 never reuses convertView; every call builds a new SplashAdView.
                case 11:
                    adView = new SplashAdView(context);
                    break;
                case 12:
                    if (convertView != null && convertView instanceof SmallNoBtnAdView) {
                        adView = (SmallNoBtnAdView) convertView;
                    } else {
                        adView = new SmallNoBtnAdView(context);
                    }
                    break;
                case 13:
                    if (convertView != null && convertView instanceof SaverBigCardAdView) {
                        adView = (SaverBigCardAdView) convertView;
                    } else {
                        adView = new SaverBigCardAdView(context);
                    }
                    break;
                case 14:
                    if (convertView != null && convertView instanceof PollingAdView) {
                        adView = (PollingAdView) convertView;
                    } else {
                        adView = new PollingAdView(context);
                    }
                    break;
                // Types 15 and 16 likewise always construct a new view, whatever convertView
                // holds.
                case 15:
                    adView = new VideoSplashView(context);
                    break;
                case 16:
                    adView = new ImageVideoSplashView(context);
                    break;
                case 17:
                    if (convertView != null && convertView instanceof MainTabAdView) {
                        adView = (MainTabAdView) convertView;
                    } else {
                        adView = new MainTabAdView(context);
                    }
                    break;
                case 18:
                    if (convertView != null && convertView instanceof TopBannerAdView) {
                        adView = (TopBannerAdView) convertView;
                    } else {
                        adView = new TopBannerAdView(context);
                    }
                    break;
                case 19:
                    if (convertView != null && convertView instanceof SaverSmallCardAdView) {
                        adView = (SaverSmallCardAdView) convertView;
                    } else {
                        adView = new SaverSmallCardAdView(context);
                    }
                    break;
                case 20:
                    if (convertView != null && convertView instanceof WeatherSplashView) {
                        adView = (WeatherSplashView) convertView;
                    } else {
                        adView = new WeatherSplashView(context);
                    }
                    break;
                case 21:
                    if (convertView != null && convertView instanceof InterstitialAdView) {
                        adView = (InterstitialAdView) convertView;
                    } else {
                        adView = new InterstitialAdView(context);
                    }
                    break;
                case 22:
                    if (convertView != null && convertView instanceof BigCardAdView) {
                        adView = (BigCardAdView) convertView;
                    } else {
                        adView = new BigCardAdView(context);
                    }
                    break;
                case 24:
                    if (convertView != null && convertView instanceof RewardVideoAdView) {
                        adView = (RewardVideoAdView) convertView;
                    } else {
                        adView = new RewardVideoAdView(context);
                    }
                    break;
                // Unlisted types, including 7, 23 and negative values, fall back to the type 0
                // view and reuse a ListItemBigAdView when one is passed in.
                default:
                    if (convertView != null && convertView instanceof ListItemBigAdView) {
                        adView = (ListItemBigAdView) convertView;
                    } else {
                        adView = new ListItemBigAdView(context);
                    }
                    break;
            }
        }
        // This is reached only when context was null, since every case assigns a view.
        if (adView == null) {
            return null;
        }
        // A reused view is rebound here to the new item. bind runs before setDisplayStatus, so the
        // status is attached to a view that already holds the item.
        adView.bind(adItem);
        adView.setDisplayStatus(displayStatus);
        return adView;
    }
}
