/*
 * Reads the TCP receive and send counters for one uid from its files under /proc/uid_stat and
 * returns them as {received, sent}. It returns null when the directory cannot be listed, the uid
 * has no entry, a counter line is empty, or a value is not a valid long.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import ks.cm.antivirus.common.util.IoUtils;

/**
 * UID对应的流量
 *
 */
public final class UidTrafficReader {
    /**
     * uid文件夹位置
     */
    private static final String UID_STAT_DIR = "/proc/uid_stat/";
    /**
     * tcp接收到的数据
     */
    private static final String TCP_RCV = "tcp_rcv";
    /**
     * tcp发送的数据
     */
    private static final String TCP_SND = "tcp_snd";

    /**
     * 获取uid对应的流量
     *
     * @param uid 应用的唯一ID
     * @return 对应应用的下载上传流量，下标为0的表示下载的流量，下标为1的表示上传的流量
     */
    public static long[] getUidTraffic(final int uid) {
        final long[] out = new long[2];
        final File uidstat = new File(UID_STAT_DIR);
        // list() returns null when the directory is missing or unreadable.
        final String[] uids = uidstat.list();
        if (uids == null) {
            // 不存在uid文件
            return null;
        }
        final List<String> uidstatdir = Arrays.asList(uids);
        // Entries are matched by the uid's decimal string, so uid 10086 needs a directory named
        // 10086.
        if (!uidstatdir.contains(String.valueOf(uid))) {
            // 不存在具体的uid，获取流量的文件
            return null;
        }
        final File statpath = new File(UID_STAT_DIR + String.valueOf(uid));
        final File tcprcv = new File(statpath, TCP_RCV);
        final File tcpsnd = new File(statpath, TCP_SND);
        BufferedReader tcprcvreader = null;
        BufferedReader tcpsndreader = null;
        // The 0 defaults survive a read failure: if tcp_snd cannot be opened, the exception fires
        // before either line is read, and the result is {0, 0}, not null.
        String rcv = "0";
        String snd = "0";
        try {
            tcprcvreader = new BufferedReader(new FileReader(tcprcv));
            tcpsndreader = new BufferedReader(new FileReader(tcpsnd));
            final String rcvline = tcprcvreader.readLine();
            if (rcvline != null) {
                rcv = rcvline;
            }
            final String sndline = tcpsndreader.readLine();
            if (sndline != null) {
                snd = sndline;
            }
        } catch (final IOException e) {
            // 读取文件异常
        } finally {
            // Both readers go to closeQuietly here, including one that was never opened and is
            // still null.
            IoUtils.closeQuietly(tcprcvreader);
            IoUtils.closeQuietly(tcpsndreader);
        }
        if (TextUtils.isEmpty(rcv) || TextUtils.isEmpty(snd)) {
            // 读取文件的流量异常
            return null;
        }
        rcv = rcv.trim();
        snd = snd.trim();
        try {
            // Values are parsed as decimal after trimming, so " 2048 " gives 2048; text, or a
            // value beyond the long range, gives null.
            out[0] = Long.valueOf(rcv);
            out[1] = Long.valueOf(snd);
        } catch (final NumberFormatException e) {
            // 数字非法
            return null;
        }
        return out;
    }
}
