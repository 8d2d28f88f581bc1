/*
 * Responds to connectivity broadcasts by classifying the active network as Wi-Fi, mobile or none.
 * Only for Wi-Fi or mobile, and only if NetworkConnection.isConnectionAvailable also agrees, it
 * asks ImeiRepository to fetch the IMEI. Other states are just logged.
 */
package com.dorrino.college.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrino.college.common.NetworkConnection;
import com.dorrino.college.data.ImeiRepository;
import com.dorrino.college.model.Log;

public class NetworkCheckReceiver extends BroadcastReceiver {
    /**
     * These codes belong to this receiver: ConnectivityManager uses 1 for Wi-Fi and 0 for mobile,
     * and 0 here means not connected.
     */
    public int TYPE_WIFI = 1;
    public int TYPE_MOBILE = 2;
    public int TYPE_NOT_CONNECTED = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conRef = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int connecType = getConnectivityStatus(conRef);
        if (connecType == TYPE_WIFI || connecType == TYPE_MOBILE) {
            Log.e("Connection", "=====DETECTED, CHECK IMEI");
            if (NetworkConnection.isConnectionAvailable(context)) {
                new ImeiRepository(context).getImei();
            }
        } else {
            Log.e("Connection NULL ", "=====" + connecType);
        }
    }

    /**
     * A null active network, or any type other than Wi-Fi or mobile (for example ethernet), yields
     * TYPE_NOT_CONNECTED.
     */
    public int getConnectivityStatus(ConnectivityManager conMgr) {
        int conn = TYPE_NOT_CONNECTED;
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                //TYPE_WIFI
                conn = TYPE_WIFI;
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                // Check Mobile Connectivity
                conn = TYPE_MOBILE;
        }
        return conn;
    }
}
