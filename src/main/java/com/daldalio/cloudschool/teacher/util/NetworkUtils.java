/*
 * Reports on the active network. Both public methods take its NetworkCapabilities from
 * getActiveCapabilities, which gives null when there is no ConnectivityManager, no active network
 * or no capabilities, so null means offline to both callers.
 */
package com.daldalio.cloudschool.teacher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * 当前网络可以上网
     */
    public static boolean isConnectedAvailableNetwork(Context context) {
        NetworkCapabilities capabilities = getActiveCapabilities(context);
        // Only the INTERNET capability is checked, so a network counts once it declares internet
        // access, whether or not the system has validated it.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * 当前网络的类型名称
     */
    public static String getConnectedNetworkType(Context context) {
        NetworkCapabilities capabilities = getActiveCapabilities(context);
        if (capabilities == null) {
            return "NONE";
        }
        // When a network has several transports the first match in this order wins, so one with
        // both WIFI and VPN yields "WIFI".
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "MOBILE";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ETHERNET";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "VPN";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return "BLUETOOTH";
        }
        return "OTHER";
    }

    private static NetworkCapabilities getActiveCapabilities(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        // getActiveNetwork needs API level 23 and the ACCESS_NETWORK_STATE permission.
        Network network = manager.getActiveNetwork();
        return network == null ? null : manager.getNetworkCapabilities(network);
    }
}
