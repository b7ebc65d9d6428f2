/*
 * Centres a GoogleMap on the device's best last known location, for both Activity and support
 * Fragment hosts. Each refreshCameraPosition checks the fine location permission. If it is
 * granted, the method turns on the my-location layer without its button and moves the camera to
 * zoom 16; if not, it requests the permission with code 300. The host must forward its permission
 * result to the matching onRequestPermissionsResult, which calls refreshCameraPosition again once
 * that single permission is granted.
 */
package studio.solsanor.wasteapp.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public final class MapUtils {

    private static final int PERMISSION_GPS_REQUEST_CODE = 300;

    private MapUtils() {
    }

    /**
     * Does nothing if the map is null. This variant jumps to the position first and then animates
     * the zoom, while the Fragment variant animates both together.
     */
    public static void refreshCameraPosition(Activity activity, GoogleMap mMap) {
        if (mMap == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            //Override permission check because function will be called only in case of permission granted
            @SuppressLint("MissingPermission")
            Location location = getLastKnownLocation(activity);

            if (location != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(16f));
            }
        } else {
            // The result comes back to the Activity's own callback, which has to delegate to the
            // Activity overload of onRequestPermissionsResult.
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_GPS_REQUEST_CODE);
        }
    }

    public static void refreshCameraPosition(Fragment fragment, GoogleMap mMap) {
        if (mMap == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            //Override permission check because function will be called only in case of permission granted
            @SuppressLint("MissingPermission")
            Location location = getLastKnownLocation(fragment.getActivity());

            if (location != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16f));
            }
        } else {
            // Fragment.requestPermissions delivers the result to the fragment's callback, so the
            // fragment must forward it to the Fragment overload.
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_GPS_REQUEST_CODE);
        }
    }

    /**
     * Scans every enabled provider and keeps the first non-null fix, then replaces it with any
     * later fix whose accuracy radius is smaller and non-zero. For example, gps at 50m followed by
     * network at 20m picks network. Age is not compared, and the method returns null if no
     * provider has a fix.
     */
    private static Location getLastKnownLocation(Activity activity) {
        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        for (String provider : mLocationManager.getProviders(true)) {
            //Override permission check because function will be called only in case of permission granted
            @SuppressLint("MissingPermission")
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // Take the first location, then only more accurate ones with a known accuracy
            if (bestLocation == null || (l.getAccuracy() < bestLocation.getAccuracy() && l.getAccuracy() != 0)) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Ignores other request codes, so a host can pass every result through. A cancelled request
     * delivers empty arrays, which fail the length check before grantResults[0] is read.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity, GoogleMap mMap) {
        if (requestCode == PERMISSION_GPS_REQUEST_CODE && permissions.length == 1 &&
                TextUtils.equals(permissions[0], Manifest.permission.ACCESS_FINE_LOCATION) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshCameraPosition(activity, mMap);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Fragment fragment, GoogleMap mMap) {
        if (requestCode == PERMISSION_GPS_REQUEST_CODE && permissions.length == 1 &&
                TextUtils.equals(permissions[0], Manifest.permission.ACCESS_FINE_LOCATION) &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshCameraPosition(fragment, mMap);
        }
    }
}
