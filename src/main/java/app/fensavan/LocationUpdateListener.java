/*
 * Location updates are only logged as one info line each; the Location value passed in is never
 * read.
 */
package app.fensavan;

import android.location.Location;
import android.location.LocationListener;
import android.util.Log;

public final class LocationUpdateListener  implements LocationListener {

    @Override
    public final void onLocationChanged(Location location) {
		Log.i("MainActivity", "onLocationChanged");
    }
}
