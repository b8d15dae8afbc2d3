package com.garsadex.sandbox.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Connectivity-change receiver of NetworkStateMonitor. The monitor keeps no state to update, and
 * nothing registers this receiver.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final NetworkStateMonitor monitor;

    public NetworkStateReceiver(NetworkStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
