/*
 * Answers whether the device has a connected network, asking the system connectivity service
 * afresh at each call.
 */
package com.garlelio.verbal.ability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {

    private final Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network means none exists, which counts as offline.
        return network != null && network.isConnected();
    }
}
