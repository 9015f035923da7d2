package com.cmcm.ad.sdk.thirdparty;

/**
 * A native ad of a third-party network (AdMob, region "admob_cn") as AdmobAd holds it. No such
 * network is linked into this app, so nothing creates one and AdmobAd's bindView sees null.
 */
public interface ThirdPartyAd {
}
