/*
 * Holds static connectivity state: a cached network type that starts null, a listener list, a
 * ConnectivityManager, a BroadcastReceiver and a connected flag that starts false.
 */
package com.melratec.game.util;

import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

public final class NetworkMonitor {


    private static Integer networkType = null;
    /**
     * 连接监听
     */
    public interface NetworkListener {


    }

    private static final List<NetworkListener> listeners = new ArrayList<>();

    private static ConnectivityManager connectivityManager = null;

    private static BroadcastReceiver receiver = null;
    private static boolean connected = false;


}
