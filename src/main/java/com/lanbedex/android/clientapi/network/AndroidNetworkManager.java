package com.lanbedex.android.clientapi.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.message.Message2;
import com.lanbedex.status.StatusProvider;
import com.lanbedex.util.Logger;

/**
 * The implementation of the StatusProvider interface for android devices. It
 * listens for connectivity changes and broadcasts a message when the network
 * comes back or switches to or from wifi.
 */
public class AndroidNetworkManager extends BroadcastReceiver implements StatusProvider {

    /**
     * The Android context used to reach the system services.
     */
    private final Context context;
    /**
     * Read once from the "support_wifi" property. When false, a wifi connection never counts as
     * connected in isConnected, never gives level 2 in getNetworkType, and getLabel returns null.
     */
    private final boolean wifiSupported;
    /**
     * Set whenever a broadcast shows no active network or a dropped one. It is cleared only after
     * message 27 is broadcast on reconnection.
     */
    private boolean wasDisconnected = false;
    /**
     * Previous active network, compared by type to detect a switch to or from wifi. Null until the
     * first broadcast that has an active network.
     */
    private NetworkInfo lastNetworkInfo;
    /**
     * Holds the failover extra of the most recent broadcast.
     */
    private boolean isFailover;

    /**
     * Creates the network manager, registering for connectivity change
     * notifications.
     */
    public AndroidNetworkManager(Context context) {
        this.context = context;
        this.wifiSupported =
                AppProperties.getInstance().getBoolean("support_wifi", false);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers this instance itself, so onReceive runs for every CONNECTIVITY_ACTION
        // broadcast from now on.
        this.context.registerReceiver(this, iFilter);
    }

    /**
     * Returns TRUE when the device is not a CDMA phone, or when a CDMA phone
     * gets a connection before the timeout is reached. Returns FALSE when the
     * timeout is reached.
     * 
     * @see StatusProvider#awaitConnection()
     */
    @Override
    public final boolean awaitConnection() {
        TelephonyManager teleMgr =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only CDMA phones are polled; every other phone type returns true at once.
        if (teleMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            // wait a bit for a data connection to kick-in
            for (int i = 150; i < 5000; i += 150) {
                // isConnected is true once a data connection exists, so success ends the wait early.
                if (isConnected()) {
                    return true;
                }

                // An interrupt only cuts one sleep short; polling carries on until the loop ends.
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    // ignore this
                }
            }
            // Reached after all 33 checks failed.
            return false;
        }

        // assume that anyone not on a CDMA phone has a connection available
        return true;
    }

    /**
     * Returns TRUE when there is a device connected to a network.
     * 
     * @return boolean
     * @see StatusProvider#isConnected()
     */
    @Override
    public final boolean isConnected() {
        // With wifi support any connected active network counts. Without it only the cellular data
        // state is checked, so wifi alone reads as disconnected.
        if (wifiSupported) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // No active network means not connected.
            return activeNetInfo != null ? activeNetInfo.isConnected() : false;
        } else {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
        }
    }

    /**
     * Returns 1 for a mobile network, 2 for wifi when wifi is supported and 0
     * otherwise.
     * 
     * @see StatusProvider#getNetworkType()
     */
    @Override
    public final int getNetworkType() {
        int level = 0;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            // WIMAX is reported like mobile. Wifi without support stays 0, and unknown types are
            // logged and also give 0.
            switch (activeNetInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIMAX:
                    level = 1;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    if (wifiSupported) {
                        level = 2;
                    }
                    break;
                default:
                    Logger.error("AndroidNetworkManager",
                            "getActiveNetworkType: unknown network type: "
                                    + activeNetInfo.getType() + " " + "("
                                    + activeNetInfo.getTypeName() + ")");
            }
        }
        return level;
    }

    /**
     * Returns the WIFI MAC Address of the device or null if wifi is not
     * supported or no connection info is available.
     * 
     * @see StatusProvider#getLabel()
     */
    @Override
    public final String getLabel() {
        if (!wifiSupported) {
            return null;
        }
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // When the failover extra is set, one thread waiting on this instance's monitor is
            // woken.
            isFailover =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER,
                            false);
            if (isFailover) {
                synchronized (this) {
                    notify();
                }
            }

            if (activeNetInfo != null) {
                // The first active network seen becomes the baseline, so the type comparison below
                // always has a value.
                if (this.lastNetworkInfo == null) {
                    this.lastNetworkInfo = activeNetInfo;
                }

                // Branch order matters. A reconnection after a drop sends message 27 and
                // suppresses message 28 for the same broadcast, even if the type changed.
                if (!activeNetInfo.isConnectedOrConnecting()) {
                    // set this to true when connection dropped.
                    wasDisconnected = true;
                } else if (this.wasDisconnected) {
                    if (activeNetInfo.isConnectedOrConnecting()) {
                        Message2.broadcastMessage(27, -1, -1,
                                null, null);
                        wasDisconnected = false;
                    }
                } else if (activeNetInfo.getType() != lastNetworkInfo.getType()
                        && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI || lastNetworkInfo
                                .getType() == ConnectivityManager.TYPE_WIFI)) {
                    // Sent only when the type changed and one side is wifi, e.g. mobile to wifi or
                    // wifi to mobile, but not mobile to WIMAX.
                    Message2.broadcastMessage(28, -1, -1,
                            null, null);
                }
                // Updated on every broadcast that has an active network, including disconnected
                // ones.
                lastNetworkInfo = activeNetInfo;
            } else {
                // No active network at all counts as a drop, so the next connection sends message
                // 27.
                this.wasDisconnected = true;
            }
        }
    }
}
