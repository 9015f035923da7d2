/*
 * Handles the Play Store install-referrer broadcast. It pulls "utm_source" from the decoded
 * referrer and may store it as the secondary channel id. Handling happens under a per-instance
 * lock, so overlapping deliveries to the same receiver run one after another. Any exception is
 * printed and swallowed. The finally block then logs the chosen channel when debug logging is on.
 * The install report is sent only when the action matches and a referrer extra is present.
 */
package com.melratec.game.install;

import android.content.Context;
import android.content.Intent;

import com.alterel.security.CmsBaseReceiver;
import com.alterel.security.util.IntentChecker;
import com.melratec.game.security.ActiveReporter;

import java.net.URLDecoder;

import com.drarivik.log.AppLog;
import ks.cm.antivirus.common.channel.ChannelInfo;

public class InstallReferrerReceiver extends CmsBaseReceiver{

    private Object lock = new Object();

    @Override
    public final void onHandleAsync(Context context, Intent intent) {
        synchronized (lock) {
            IntentChecker.hasSecurityCheckExtra(intent);
            String channel = "melraTec";
            // The do/while(false) runs exactly once.
            do {
                try {
                    String referrer=intent.getStringExtra("referrer");
                    // Other actions, or a missing "referrer" extra, skip both the channel update
                    // and the install report.
                    if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
                        // The referrer is URL-decoded as GBK before it is split. A malformed
                        // escape throws and lands in the catch below.
                        referrer = URLDecoder.decode(referrer, "GBK");
                        String[] segs = referrer.split("&");
                        if(segs.length > 0) {
                            for (String seg : segs) {
                                // A pair whose value itself contains "=" splits into more than two
                                // parts, so it is skipped.
                                String prop[] = seg.split("=");
                                if (prop.length != 2)
                                    continue;
                                // The key is trimmed and lower-cased, but the value is kept as is.
                                // If "utm_source" appears twice, the last one wins.
                                if ("utm_source".equals(prop[0].trim().toLowerCase())) {
                                    channel = prop[1];
                                } else if("campaignid".equals(prop[0])){
                                }
                            }
                        }

                        // "melraTec" is the starting value, so it means no utm_source was found;
                        // in that case the stored channel is left alone.
                        if(!"melraTec".equals(channel)) {
                            String currentChannel = ChannelInfo.loadChannelId2();
                            // The channel is only overwritten while the current one is "20" and
                            // differs from the referrer's. For example, current "20" with
                            // utm_source "abc" stores "abc", while current "31" is kept.
                            boolean isDefaultChannel = "20".equals(currentChannel);
                            boolean isChanged = !currentChannel.equals(channel);
                            if(isDefaultChannel && isChanged) {
                                ChannelInfo.setChannelId2(channel);
                            }
                        }
                        // only report when the install referrer intent received
                        ActiveReporter.reportInstallInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (AppLog.isDebugEnabled()) {
                        AppLog.info("InstallReferrerReceiver", "utm_source=" + channel);
                    }
                }
            } while (false);
        }
    }
}
