/*
 * Implements the CashCenterApi callbacks for the app side. Balance and avatar changes go to the
 * entrance page that Router reports as current. The report methods build a report object and send
 * it at once. The treasure flags are read and written in GlobalPref instance 1. The withdraw
 * setting, device id and newer-task completion are handed straight to OemConfig, the imported SDK
 * and MissionManager.
 */
package com.melratec.game.main.bridge;

import android.text.TextUtils;

import com.ishumei.smantifraud.SmAntiFraud;
import com.syrevan.com.zenvovik.CashCenterApi;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;
import com.bumptech.glide.Glide;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;
import com.melratec.game.config.OemConfig;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.page.main.EntrancePage;
import com.melratec.game.main.page.main.EntrancePageController;
import com.melratec.game.main.report.CoinsDetailsReport;
import com.melratec.game.main.report.GameTabReport;
import com.melratec.game.main.report.GameTimeReport;
import com.melratec.game.main.router.Page;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.security.UserSession;

/**
 * Acts on the entrance page only while it is the router's current page. Otherwise refreshBalance
 * and setAvatar change nothing.
 */
public final class MainPageBridge implements CashCenterApi {
    @Override public void refreshBalance() {
        Page page = Router.getInstance().currentPage();

        if (page instanceof EntrancePageController) {
            ((EntrancePageController) page).updateBalance();
        }
    }

    @Override public void setAvatar(String avatarUrl) {
        Page page = Router.getInstance().currentPage();

        if (page instanceof EntrancePageController) {
            EntrancePage targetPage = ((EntrancePageController) page).page;

            // The 1 dp border is converted to pixels and set before the picture, so every branch
            // below shows it.
            targetPage.avatarView.setBorderWidth(ScreenUtil.dpToPx(1.0F));
            targetPage.avatarView.setBorderColor(MelraTecApplication.getInstance().getResources().getColor(R.color.circle_image_white));

            // Clearing cancels any Glide request still loading into this view, so an older URL
            // cannot overwrite the picture chosen below.
            Glide.with(targetPage.activity).clear(targetPage.avatarView);
            // "-" (any case) shows the guest picture, and null or empty shows the error drawable.
            if (!TextUtils.isEmpty(avatarUrl)) {
                if ("-".equalsIgnoreCase(avatarUrl)) {
                    targetPage.avatarView.setImageDrawable(targetPage.activity.getResources().getDrawable(R.drawable.melratec_pic_personal_guest_animal1));
                } else {
                    Glide.with(targetPage.activity)
                            .load(avatarUrl)
                            .into(targetPage.avatarView);
                }
            } else {
                targetPage.avatarView.setImageDrawable(targetPage.activity.getResources().getDrawable(R.drawable.melratec_cn_wechat_error));
            }
            // The raw argument is stored in the session's name field, including "-", null or
            // empty. This happens only when the entrance page is current.
            UserSession.getInstance().name = avatarUrl;
        }
    }

    @Override public void reportGameTab() {
        GameTabReport report = new GameTabReport((byte) 6, "0", (byte) 3);
        report.report();
    }

    @Override public void reportKnifeGameTime(long seconds) {
        // The seconds become a decimal string, so 75 gives "75", labelled with the knife game
        // string resource.
        new GameTimeReport(MelraTecApplication.getInstance().getString(R.string.qu_game_knife), String.valueOf(seconds)).report();
    }

    @Override public void reportCoinsDetails(byte type) {
        CoinsDetailsReport coinsDetailsReport = new CoinsDetailsReport(type);
        coinsDetailsReport.report();
    }

    @Override
    public boolean isWithdrawEnabled() {
        return OemConfig.isWithdrawEnabled();
    }

    @Override
    public boolean isTreasureNewbie() {
        GlobalPref pref = GlobalPref.getInstance(1);
        // With fresh prefs this returns true. Once ever_show_gift_box is true, every call writes
        // false and returns false, which overrides any earlier setTreasureNewbie(true).
        if (pref.getBoolean("ever_show_gift_box", false)) {
            pref.putBoolean("is_treasure_newbie", false);
            return false;
        }

        return pref.getBoolean("is_treasure_newbie", true);
    }

    @Override
    public void setTreasureNewbie(boolean enabled) {
        // Writes the same flag that isTreasureNewbie reads.
        GlobalPref.getInstance(1).putBoolean("is_treasure_newbie", enabled);
    }

    @Override
    public void setNeedTreasureGuide(boolean check) {
        // This flag is only written in this class; nothing here reads need_treasure_guide.
        GlobalPref.getInstance(1).putBoolean("need_treasure_guide", check);
    }

    @Override
    public String getSmDeviceId() {
        return SmAntiFraud.getDeviceId();
    }

    @Override
    public void completeWithdrawNewerTask() {
        MissionManager.getInstance().completeNewerTask(94);
    }
}
