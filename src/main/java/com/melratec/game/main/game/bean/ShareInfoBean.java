/*
 * Carries a share target's platform, link, music and best score as a Serializable, so it can be
 * passed between components.
 */
package com.melratec.game.main.game.bean;

import java.io.Serializable;

public class ShareInfoBean implements Serializable {

    //目标分享平台
    public int platform;
    //分享链接
    public String link = "https://play.google.com/store/apps/details?id=YOUR_APP_ID&referrer=utm_source%3D1000077";
    //音乐的名字
    public String musicName;
    //音乐的id
    public String musicId;
    //最高的分数
    public String bestScore;
}
