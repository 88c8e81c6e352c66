/*
 * Wraps LocationManager so that GPS and network providers feed one shared location field and an
 * optional Callback. GPS fixes take precedence: a network fix is accepted only when there is no
 * GPS fix or the last one is older than five minutes. A satellite-status listener refreshes a
 * reused GpsStatus object and forwards it to the callback. start() re-registers every listener
 * after stop(), and provider enable or disable events call start() again. A "mock_gps" test
 * provider lets locations be injected, and these count as GPS fixes. App.context must be set
 * before construction.
 */
package ivy.mobile;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

public class GPS {

    public interface Callback {
        void gpsStatusChanged(GpsStatus gpsStatus);

        void locationFound(Location location);
    }

    // final
    public static final int LAT_LON_CONVERT = 1000000;

    // members
    protected LocationManager          locationManager;
    protected LocationListener         gpsLocationListener;
    protected LocationListener         networkLocationListener;
    protected LocationListener         mockLocationListener;
    protected GpsStatus.Listener       gpsStatusListener;

    /**
     * Set by GPS or mock fixes, and cleared when a network fix is accepted or when hasGpsFix()
     * finds it stale.
     */
    protected boolean                  hasGpsFix            = false;
    protected boolean                  hasNetworkFix        = false;
    /**
     * Wall-clock milliseconds of the last GPS or mock fix, checked against gpsFixValidTime.
     */
    protected long                     gpsLastFix           = 0;
    protected Location                 location;
    protected GpsStatus                gpsStatus;

    /**
     * 1000 * 60 * 5 = 300000 ms.
     */
    protected final int                gpsFixValidTime      = 1000 * 60 * 5; // maximum 5 min pentru a se considera validata locatia

    // callback
    protected Callback                 callback;

    // constructor
    public GPS() {

        // location & status listener
        gpsLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location gpsLocation) {
                if (gpsLocation != null) {
                    gpsLastFix = System.currentTimeMillis();
                    hasGpsFix = true;
                    location = gpsLocation;
                    if (callback != null) {
                        callback.locationFound(location);
                    }
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                // Re-running start() makes the registrations match the providers that are enabled
                // now.
                start();
            }

            @Override
            public void onProviderDisabled(String provider) {
                start();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        networkLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location networkLocation) {
                // Example: a GPS fix at t = 0 followed by a network fix at 2 minutes is ignored,
                // while a network fix at 6 minutes is accepted.
                if (networkLocation != null && (!hasGpsFix || (System.currentTimeMillis() - gpsLastFix) > gpsFixValidTime)) {
                    // Clearing the flag lets later network fixes through without the age check
                    // until the next GPS fix arrives.
                    hasGpsFix = false;
                    hasNetworkFix = true;
                    location = networkLocation;
                    if (callback != null) {
                        callback.locationFound(location);
                    }
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                start();
            }

            @Override
            public void onProviderDisabled(String provider) {
                start();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        gpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                switch (event) {
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        // The first event allocates a GpsStatus, and later events pass it back to
                        // be refilled, so the callback receives the same instance each time.
                        if (gpsStatus == null) {
                            gpsStatus = locationManager.getGpsStatus(null);
                        }
                        else {
                            locationManager.getGpsStatus(gpsStatus);
                        }
                        if (callback != null) {
                            callback.gpsStatusChanged(gpsStatus);
                        }
                        break;
                }
            }
        };

        // location instance intanciation
        locationManager = (LocationManager) App.context.getSystemService(Context.LOCATION_SERVICE);

        // mockGps listener
        this.mockLocationListener = new LocationListener() {
            // Treats injected locations exactly like GPS fixes; unlike the other listeners, its
            // provider enable and disable events do nothing.
            public void onLocationChanged(Location mockLocation) {
                if (mockLocation != null) {
                    gpsLastFix = System.currentTimeMillis();
                    hasGpsFix = true;
                    location = mockLocation;
                    if (callback != null) {
                        callback.locationFound(location);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    //------------------------------------------------------------------------------------------------------
    public void start(Callback callback) {
        // The callback is stored before registration so the first delivered fix already reaches
        // it.
        this.callback = callback;
        start();
    }

    public void start() {
        // Removing everything first drops listeners for providers that are now disabled and avoids
        // adding the status listener twice.
        stop();
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.addGpsStatusListener(gpsStatusListener);
            // Updates arrive at most every 3000 ms and only after at least 50 m of movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 50, gpsLocationListener);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 50, networkLocationListener);
        }
    }

    public void stop() {
        // Exceptions are swallowed because stop() also runs before anything has been registered.
        try {
            if (gpsStatusListener != null) {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
            if (gpsLocationListener != null) {
                locationManager.removeUpdates(gpsLocationListener);
            }
            if (networkLocationListener != null) {
                locationManager.removeUpdates(networkLocationListener);
            }
        } catch (Exception e) {
        }
    }

    // getters
    public Location getLocation() {
        return location;
    }

    /**
     * Expires lazily. With a last fix at 0 ms, a call at 300001 ms clears the flag. Before any fix
     * it returns false.
     */
    public boolean hasGpsFix() {
        if (hasGpsFix) {
            // maxim 5 minute de la ultimul fix...
            if ((System.currentTimeMillis() - gpsLastFix) > gpsFixValidTime) {
                hasGpsFix = false;
            }
        }
        return hasGpsFix;
    }

    public boolean hasNetworkFix() {
        // Once a network fix has been accepted this stays true, even after GPS fixes arrive.
        return hasNetworkFix;
    }

    public GpsStatus getGpsStatus() {
        // Null until the first satellite status event.
        return gpsStatus;
    }

    // mockGps
    public void addMockProvider() {
        // Any existing "mock_gps" provider is removed so the next block re-creates it with these
        // settings.
        if (locationManager.getProvider("mock_gps") != null) {
            locationManager.removeTestProvider("mock_gps");
        }

        if (locationManager.getProvider("mock_gps") == null) {
            // The seven flags declare no network, satellite or cell need, no cost, and no
            // altitude, speed or bearing support.
            locationManager.addTestProvider("mock_gps",
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    Criteria.POWER_LOW,
                    Criteria.ACCURACY_FINE);

            locationManager.setTestProviderEnabled("mock_gps", true);

            locationManager.setTestProviderStatus("mock_gps",
                    LocationProvider.AVAILABLE,
                    null,
                    System.currentTimeMillis());

            // Zero time and distance thresholds deliver every injected location to
            // mockLocationListener.
            locationManager.requestLocationUpdates("mock_gps", 0, 0, mockLocationListener);
        }
    }

    /**
     * Needs addMockProvider() to have run first; the fix is reported with 25 m accuracy.
     */
    public void mockGps(double latitude, double longitude) {
        Location mockLocation = new Location("mock_gps");
        mockLocation.setLatitude(latitude);
        mockLocation.setLongitude(longitude);
        mockLocation.setTime(System.currentTimeMillis());
        mockLocation.setAccuracy(25);
        locationManager.setTestProviderLocation("mock_gps", mockLocation);
    }
}
