/*
 * Sends the package and SD channel ids once per install. report checks a stored flag and sends the
 * event, then clears the flag and records a fixed version literal and the send time in
 * milliseconds.
 */
package com.melratec.game.main.report;

import app.sdk.infoc.base.BaseReport;

import com.melratec.game.infoc.Infoc;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.sp.GlobalPref;
import ks.cm.antivirus.common.channel.ChannelInfo;

/**
 * 统计新安装用户的客户端软件包渠道和SD卡渠道号
 */
public final class InstallChannelReport extends BaseReport {

    public InstallChannelReport() {

    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("pkgchannel=");
        sb.append(ChannelInfo.getChannelId());
        sb.append("&sdchannel=");
        sb.append(ChannelInfo.getChannelId2());
        sb.append("&uptime=");
        sb.append(System.currentTimeMillis() / 1000);
        return sb.toString();
    }

	@Override
	public final void report() {
        // 如果已经上报过，就不再上报
        if (!GlobalPref.getInstance(0).getBoolean("duba_new_install", true)) {
            return;
        }
        MelraTecApplication.getInstance().getApplicationContext();
        Infoc infoc = Infoc.getInstance();
        // The flag is cleared only inside this branch. If Infoc has no instance, nothing is stored
        // and the next call tries again.
        if (infoc != null) {
            infoc.reportWithCallback("qugame_install_channel", toString(), true, null);
            // 置为false，代表已经上报过了
            GlobalPref.getInstance(0).putBoolean("duba_new_install", false);
            GlobalPref.getInstance(0).putInt("duba_initial_version_code", 20222006);
            GlobalPref.getInstance(0).putLong("duba_new_install_report",System.currentTimeMillis());
        }
    }

	@Override
	public final String getTableName() {
		return "qugame_install_channel";
	}
}
