/*
 * Drives AtmosLocation against Robolectric's LocationManager. A simulated GPS fix reaches the
 * LocationCallback, and stop ends delivery. Two locate calls still give one report per fix, and
 * ten seconds without a fix give a failure message. Each callback appends one string to the shared
 * results list, which awaitResult polls. A separate pure check round-trips a point through
 * LocationBase's GCJ-02 and BD-09 conversions.
 */
package com.zennevio.atmos.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zennevio.atmos_location.LocationBase;
import com.zennevio.atmos_location.LocationBean;
import com.zennevio.atmos_location.LocationCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** AtmosLocation locates through the Baidu stand-in from a platform fix, reports a missing fix, and converts BD-09/GCJ-02. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AtmosLocationTest {

    /**
     * Test instances are created per test method, so each test starts with an empty results list.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Successes and failures both land here, so size() counts every delivery of either kind.
     */
    private final List<String> results = new ArrayList<>();
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onGetLocation(LocationBean location) {
            // The one-line format lets a single assertEquals check longitude, latitude, type and
            // accuracy together. Accuracy is a float, so 8 prints as 8.0.
            results.add(location.getLongitude() + "," + location.getLatitude() + " type " + location.getType()
                    + " accuracy " + location.getAccuracy());
        }

        @Override
        public void onFailed(String msg) {
            // A failure adds only its message, which the timeout test matches by prefix.
            results.add(msg);
        }
    };

    /** Runs the main looper until a result arrives (the stand-in reports from a worker thread). */
    private void awaitResult(int count) throws InterruptedException {
        // Makes up to 200 passes of 10 ms (about 2 s) and returns early once count results exist.
        // If they never come it returns quietly, and the caller's assertion reports the shortfall.
        for (int i = 0; i < 200 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void locatesFromPlatformFixAndStops() throws Exception {
        // The permission and the enabled GPS provider are set before start, so both are in place
        // when locating begins.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AtmosLocation atmosLocation = new AtmosLocation();
        atmosLocation.start(app, 0);
        atmosLocation.locate(callback);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(121.47);
        fix.setLatitude(31.23);
        fix.setAccuracy(8);
        // Gives the fix a current timestamp.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        awaitResult(1);
        // Expected string for this fix: 121.47,31.23, type 0 and accuracy 8.0.
        assertEquals(List.of("121.47,31.23 type 0 accuracy 8.0"), results);

        // After stop, a second simulated fix must produce no callback.
        atmosLocation.stop();
        shadowOf(manager).simulateLocation(fix);
        // Asks for a second result that must not come, so this waits the full ~2 s and the count
        // stays at 1.
        awaitResult(2);
        assertEquals(1, results.size());
    }

    @Test
    public void repeatedLocateReportsEachFixOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AtmosLocation atmosLocation = new AtmosLocation();
        atmosLocation.start(app, 1000);
        atmosLocation.locate(callback);
        // locate is called twice before any fix arrives.
        atmosLocation.locate(callback);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // Waiting for two results while only one arrives shows that the duplicate locate does not
        // report the same fix twice.
        awaitResult(2);
        assertEquals(1, results.size());
        atmosLocation.stop();
    }

    @Test
    public void reportsFailureWhenNoFixComes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AtmosLocation atmosLocation = new AtmosLocation();
        atmosLocation.start(app, 0);
        atmosLocation.locate(callback);
        // Advances the main looper clock by 10 s with no fix simulated, so delayed tasks scheduled
        // on it within that span run. awaitResult then lets a report from another thread arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitResult(1);
        // The full message is passed as the assertion text, so a mismatch shows what actually came
        // back.
        assertTrue(results.get(0), results.get(0).startsWith("locType:62,无法获取有效定位依据"));
    }

    @Test
    public void convertsBetweenBd09AndGcj02() {
        LocationBean gcj = new LocationBean(121.47, 31.23);
        // GCJ-02 to BD-09 shifts the point by roughly +0.0065 longitude and +0.006 latitude, e.g.
        // 121.47 → about 121.4765. Hence the loose 0.003 tolerance.
        LocationBean bd = LocationBase.convertGCJ02toBD09LL(gcj);
        assertEquals(121.47 + 0.0065, bd.getLongitude(), 0.003);
        assertEquals(31.23 + 0.006, bd.getLatitude(), 0.003);
        // Converting back must land within 1e-5 of the start, so the two conversions form a round
        // trip.
        LocationBean back = LocationBase.convertBD09LLtoGCJ02(bd);
        assertEquals(121.47, back.getLongitude(), 1e-5);
        assertEquals(31.23, back.getLatitude(), 1e-5);
    }
}
