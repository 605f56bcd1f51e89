// Stand-in for the Tencent location SDK's manager: one fix from the framework's LocationManager, named by its Geocoder.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TencentLocationManager {
    private final Context context;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TencentLocationManager getInstance(Context context) {
        // A new manager is made on each call, while the Tencent SDK returns one shared instance.
        return new TencentLocationManager(context);
    }

    /** The last known fix, or else the first one any enabled provider gives; answered on the looper. */
    public void requestSingleFreshLocation(final TencentLocationListener listener, Looper looper) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            final Location last = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            List<String> providers = lm.getProviders(true);
            // A cached fix is answered as it is, though the Tencent SDK's request asks for a fresh
            // one.
            if (last != null || providers.isEmpty()) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        answer(listener, last);
                    }
                });
                return;
            }
            LocationListener once = new LocationListener() {
                private boolean answered;

                @Override
                public void onLocationChanged(Location location) {
                    lm.removeUpdates(this);
                    if (answered) return;
                    answered = true;
                    answer(listener, location);
                }
            };
            for (String provider : providers) lm.requestLocationUpdates(provider, 0, 0, once, looper);
        } catch (SecurityException e) {
            listener.onLocationChanged(null, TencentLocation.ERROR_NO_FIX, e.getMessage());
        }
    }

    private void answer(TencentLocationListener listener, Location fix) {
        if (fix == null) {
            listener.onLocationChanged(null, TencentLocation.ERROR_NO_FIX, "no location provider");
            return;
        }
        Address a = null;
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) a = found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Coordinates are passed on as the framework gives them (WGS-84); the Tencent SDK gives
        // GCJ-02 by default.
        listener.onLocationChanged(new TencentLocation(fix.getLatitude(), fix.getLongitude(),
                a == null ? null : a.getLocality(), a == null ? null : a.getSubLocality(),
                a == null ? null : a.getAddressLine(0)), TencentLocation.ERROR_OK, "ok");
    }
}
