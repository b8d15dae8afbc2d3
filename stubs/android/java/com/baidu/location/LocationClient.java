// Stand-in for Baidu location's LocationClient (com.baidu.location): fixes from
// android.location.LocationManager (GPS if the option opens it, and network). With a scan span
// of 1000 ms or more it reports every update; otherwise start() and requestLocation() each ask for
// one fresh fix and, after 10 s without one, report the last known fix (TypeOffLineLocation) or
// a failure. Addresses come from android.location.Geocoder on a worker thread, which then calls
// the listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final long FIX_TIMEOUT_MS = 10_000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener platformListener = this::onFix;
    private final Runnable fixTimeout = this::onFixTimeout;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        stopUpdates();
        if (option.scanSpan >= 1000) {
            requestUpdates(option.scanSpan);
        } else {
            requestLocation();
        }
    }

    public void stop() {
        started = false;
        stopUpdates();
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        handler.removeCallbacks(fixTimeout);
        handler.postDelayed(fixTimeout, FIX_TIMEOUT_MS);
        requestUpdates(0);
    }

    private void requestUpdates(long minTimeMs) {
        try {
            for (String provider : PROVIDERS) {
                if ((option.openGps || !LocationManager.GPS_PROVIDER.equals(provider)) && manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, minTimeMs, 0, platformListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            stopUpdates();
            report(BDLocation.TYPE_NO_PERMISSION, null);
        }
    }

    private void stopUpdates() {
        handler.removeCallbacks(fixTimeout);
        manager.removeUpdates(platformListener);
    }

    private void onFix(Location location) {
        if (!option.enableSimulateGps && location.isFromMockProvider()) {
            return;
        }
        if (option.scanSpan < 1000) {
            stopUpdates();
        }
        report(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation, location);
    }

    private void onFixTimeout() {
        stopUpdates();
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            report(BDLocation.TYPE_NO_PERMISSION, null);
            return;
        }
        report(last == null ? BDLocation.TYPE_NO_FIX : BDLocation.TypeOffLineLocation, last);
    }

    private void report(int locType, Location location) {
        new Thread(() -> {
            android.location.Address place = null;
            if (location != null && option.needAddress && Geocoder.isPresent()) {
                try {
                    List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    place = found == null || found.isEmpty() ? null : found.get(0);
                } catch (IOException e) {
                    place = null;
                }
            }
            BDLocation result = new BDLocation(locType, location, place);
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(result);
            }
        }, "location-report").start();
    }
}
