/*
 * Supplies the device's last known position and, at most once per throttle window, asks the
 * platform for one fresh fix. The single instance from get(context) reads the last known GPS fix
 * when GPS is enabled, or else the network fix, and returns it at once, possibly null. When an
 * update is allowed, it registers itself as listener for one update on the best enabled low-power
 * provider, stores the request time in the default shared preferences and arms a 30-second
 * timeout. A fix, a provider status change or the timeout each end in stopLocationUpdates, which
 * unregisters the listener and clears the flag that blocks overlapping requests.
 */
package com.lanmebex.android.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.lanmebex.android.model.ClientLocation;

public class LocManager implements LocationListener, Consts.Settings, Consts.UtilsConst {

    private static final String TAG = "LocManager";

    /**
     * Created in the constructor, so it is bound to the Looper of the thread that first calls
     * get(context); the 30-second timeout runs on that thread.
     */
    private Handler mHandler;
    private static LocManager mInstance;
    private final Context mContext;

    // flag for GPS status
    boolean mIsGPSEnabled = false;

    // flag for network status
    boolean mIsNetworkEnabled = false;

    /**
     * True from requestSingleUpdate until stopLocationUpdates runs; while it is true, further
     * requests are skipped even when the time throttle would allow them.
     */
    boolean mLocationRequested = false;

    // Declaring a Location Manager
    protected LocationManager locationManager;

    private LocManager(Context context) {
        mContext = context;
        mHandler = new Handler();
        // Automatic request on init
        getLocation(true);
    }

    /**
     * Lazily creates the single instance; the context given on later calls is ignored, so the
     * first caller's context is kept.
     */
    public static LocManager get(Context context) {
        if (mInstance == null) {
            mInstance = new LocManager(context);
        }
        return mInstance;
    }

    /**
     * When no location is known, the returned object keeps its default field values rather than
     * being null.
     */
    public ClientLocation getClientLocation(boolean requestUpdate) {
        Location loc = getLocation(requestUpdate);
        ClientLocation cLoc = new ClientLocation();
        if (loc != null) {
            cLoc.Latitude = loc.getLatitude();
            cLoc.Longitude = loc.getLongitude();
            cLoc.HorizontalAccuracy = loc.getAccuracy();
            cLoc.Elevation = loc.getAltitude();
        }
        return cLoc;
    }

    public Location getLocation(boolean requestUpdate) {
        Log.v(TAG, "Getting location.");
        if (requestUpdate) {
            long now = System.currentTimeMillis();
            // The stored time is written when a request is made, not when a fix arrives, and
            // defaults to 0 so the very first call passes; e.g. with a fifteen-minute threshold, a
            // request at minute 0 turns a requestUpdate of true at minute 5 into false.
            long last = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getLong("pref_last_location_request", 0);
            // 15 minutes
            if (now - last < LOCATION_UPDATE_THRESHOLD) {
                Log.v(TAG,
                        "Less than 15 minutes since last client location update, changing request update to false.");
                requestUpdate = false;
            }
        }

        Location loc = null;
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            mIsGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            mIsNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // GPS wins whenever it is enabled, even if its last fix is null; the network fix is
            // read only when GPS is off.
            if (mIsGPSEnabled) {
                loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc != null) {
                    Log.v(TAG, "Last known gps " + loc.getLatitude() + " " + loc.getLongitude() + " "
                            + loc.getAccuracy());
                }
            }
            else if (mIsNetworkEnabled) {
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (loc != null) {
                    Log.v(TAG, "last known network " + loc.getLatitude() + " " + loc.getLongitude()
                            + " " + loc.getAccuracy());
                }
            }

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // With enabledOnly set to true this can yield null when no matching provider is
            // enabled; requestSingleUpdate then throws and the catch returns the fix read so far.
            String provider = locationManager.getBestProvider(criteria, true);
            Log.v(TAG, "Determined best provider: " + provider);

            // mLocationRequested blocks a second request. Removing the listener sets it back to
            // false.
            if (!mLocationRequested && requestUpdate) {
                locationManager.requestSingleUpdate(provider, this, null);
                mLocationRequested = true;
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putLong("pref_last_location_request", System.currentTimeMillis()).commit();
                // Caps the wait for a fix at 30 seconds; the runnable stays posted even when a fix
                // arrives first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "Halting location updates, timeout expired");
                        stopLocationUpdates();
                    }
                }, 30000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loc;
    }

    public void stopLocationUpdates() {
        Log.v(TAG, "Stopping location updates.");
        if (locationManager != null)
            locationManager.removeUpdates(LocManager.this);
        mLocationRequested = false;
    }

    /**
     * The delivered fix itself is not kept; later calls read positions only through
     * getLastKnownLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.v(TAG, "Location has changed.");
        stopLocationUpdates();
        mLocationRequested = false;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.v(TAG, "Status changed for location provider " + provider + ". New status is "
                + status);
        // Any provider status change also removes the listener and allows the next request.
        stopLocationUpdates();
    }

}
