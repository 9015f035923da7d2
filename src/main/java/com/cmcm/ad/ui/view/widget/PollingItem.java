package com.cmcm.ad.ui.view.widget;

/**
 * One page of the banner carousel, parsed from an entry of the "mpa" list: ac, mpa_id, pic_url,
 * pkg_url, title.
 */
public class PollingItem {
    public int action;
    public int mpaId;
    public String picUrl;
    public String pkgUrl;
    public String title;
}
