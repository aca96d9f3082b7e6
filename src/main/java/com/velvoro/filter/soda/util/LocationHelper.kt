/*
 * Takes a one-shot device location, gated by location permission and the camera's save-position
 * setting. The constructor and restart both go through startIfPermitted, which registers this
 * object with the LocationManager for GPS and network updates. The first onLocationChanged stores
 * the coordinates, sets hasFix and unregisters. isGpsAvailable combines permission, fix, enabled
 * providers and the setting, while the other accessors format the stored fix as hemisphere letters
 * and degree/minute/second rationals.
 */
package com.velvoro.filter.soda.util

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.velvoro.filter.camera_common.util.Logger
import com.velvoro.filter.soda.App
import com.velvoro.filter.soda.navigation.PermissionGroup

/**
 * Helper for checking location permission and getting GPS info.
 *
 * Constructor of this helper starts location updates if location permission is granted and
 * location info is enabled.
 *
 *
 * [LocationHelper.stopUpdates] should be called when location is no
 * longer needed for battery saving.
 */
class LocationHelper(private val context: Context) : LocationListener {

    /**
     * @return whether GPS info is ready.
     */
    val isGpsAvailable: Boolean
        get() {
            // Either provider being enabled is enough; a null LocationManager makes this false.
            val isProviderEnabled = locationManager != null
                    && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            Logger.debug(TAG, "isGpsInfoAvailable: $hasFix, $isProviderEnabled, ${App.getCameraSettings().isPositionSave}")
            Logger.debug(TAG, "isGpsInfoAvailable: Location Permission -  $hasPermission")
            return hasPermission && hasFix && isProviderEnabled && App.getCameraSettings().isPositionSave
        }

    private val locationManager: LocationManager?

    /**
     * @see #stopUpdates
     */
    private var isRequesting: Boolean = false

    /**
     * @return whether gps info exists
     */
    private var hasFix: Boolean = false

    /**
     * Refreshed on each startIfPermitted call, so a permission granted later only takes effect
     * after restart.
     */
    private var hasPermission: Boolean = false

    /**
     * Before any fix, latitude is 0.0, which yields N (and longitude yields E).
     */
    val latitudeRef: String
        get() = if (latitude < 0) "S" else "N"

    val longitudeRef: String
        get() = if (longitude < 0) "W" else "E"

    var latitude: Double = 0.toDouble()
        private set

    var longitude: Double = 0.toDouble()
        private set

    val latitudeDms: String
        get() = toDms(latitude)

    val longitudeDms: String
        get() = toDms(longitude)

    init {
        this.locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        startIfPermitted()
    }

    /**
     * Whichever provider reports first supplies the fix; updates are removed even when location is
     * null, so each start takes only one reading.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            latitude = location.latitude
            longitude = location.longitude
            hasFix = true
            Logger.debug(TAG, "onLocationChanged: $latitude x $longitude")
        }
        stopUpdates()
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    fun restart() {
        startIfPermitted()
    }

    /**
     * Stop update GPS info.
     */
    fun stopUpdates() {
        removeUpdates()
        isRequesting = false
    }

    private fun startIfPermitted() {
        hasPermission = PermissionGroup.LOCATION.hasPermissions(context)
        val locationInfoPermitted = App.getCameraSettings().isPositionSave
        // isRequesting keeps the listener from being registered twice; if permission is missing
        // while the setting is on, the current state is left unchanged.
        if (hasPermission && !isRequesting && locationInfoPermitted) {
            isRequesting = requestUpdates()
        } else if (!locationInfoPermitted) {
            // Turning the setting off stops any running updates.
            stopUpdates()
        }
    }

    /**
     * @return whether it requests location update well.
     */
    private fun requestUpdates(): Boolean {
        try {
            locationManager?.let {
                // Both providers report at most every 5000 ms and after 5 m of movement.
                it.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5f, this)
                it.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5f, this)
                // Returns true only when a manager exists and neither request threw.
                return true
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return false
    }

    private fun removeUpdates() {
        locationManager?.removeUpdates(this)
    }

    /**
     * Formats the absolute value as degrees/1, minutes/1 and seconds/1000 with a trailing comma,
     * leaving the sign to the Ref properties; e.g. -37.5 gives 37/1,30/1,0/1000,.
     */
    @Synchronized
    private fun toDms(param: Double): String {
        val value = Math.abs(param)
        val degree = value.toInt()
        val temp = value * 60 - degree * 60.0
        val minute = temp.toInt()
        // Seconds are truncated to whole thousandths to fit the /1000 denominator.
        val second = ((temp * 60 - minute * 60.0) * 1000.0).toInt()

        val stringBuilder = StringBuilder(20)
        stringBuilder.setLength(0)
        stringBuilder.append("$degree/1,").append("$minute/1,").append("$second/1000,")

        return stringBuilder.toString()
    }

    companion object {
        private const val TAG = "LocationHelper"

        /**
         * Exposes TAG to other classes.
         */
        val tag: String
            get() = TAG
    }
}
