/*
 * Single lazily created monitor owning a receiver bound to itself; isConnected reports true in
 * every case.
 */
package com.garsadex.sandbox.common.network;

import android.content.BroadcastReceiver;

public final class NetworkStateMonitor {

    /**
     * The JVM initializes this holder on the first getInstance call, creating the instance once
     * and thread-safely.
     */
    private static class InstanceHolder {
        static final NetworkStateMonitor instance = new NetworkStateMonitor();
    }

    public static NetworkStateMonitor getInstance() {
        return InstanceHolder.instance;
    }

    private final BroadcastReceiver receiver = new NetworkStateReceiver(this);

    private NetworkStateMonitor() {
    }

    public boolean isConnected() {
        return true;
    }
}
