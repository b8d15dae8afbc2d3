/*
 * Adapts LocationBase to a LocationHelper that each AtmosLocation creates for itself in its
 * constructor. start, stop and locate forward to that helper, so separate instances drive separate
 * helpers and the caller should pair start and stop on the same instance.
 */
package com.zennevio.atmos.location;

import android.content.Context;

import com.zennevio.atmos_location.LocationBase;
import com.zennevio.atmos_location.LocationCallback;
import com.zennevio.atmos_location_baidu.LocationHelper;

public class AtmosLocation extends LocationBase {

    private LocationHelper locationHelper;

    public AtmosLocation() {
        locationHelper = new LocationHelper();
    }

    @Override
    public void start(Context context, int millisecond) {
        locationHelper.start(context, millisecond);
    }

    @Override
    public void stop() {
        locationHelper.stop();
    }

    @Override
    public void locate(LocationCallback callback) {
        locationHelper.locate(callback);
    }
}
