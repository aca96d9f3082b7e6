/*
 * Groups Android runtime permissions and asks for a whole group at once through RxPermissions,
 * reporting one of three outcomes to listeners. Callers set listeners with the with* methods and
 * then call request. Enum constants are singletons, so the listeners and the pending subscription
 * are shared by every caller of the same group. hasPermissions and shouldShowRationale only read
 * the current state, and the companion reports whether a location provider is on.
 */
package com.velvoro.filter.soda.navigation

import android.Manifest
import android.app.Activity
import android.support.v4.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.support.v4.content.ContextCompat

enum class PermissionGroup(
    private vararg val manifest: String
) {
    CAMERA(Manifest.permission.CAMERA),
    STORAGE(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ),
    LOCATION(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    ),
    /**
     * These spreads work because CAMERA and STORAGE are declared earlier and are already built
     * when ESSENTIAL is initialized.
     */
    ESSENTIAL(
        *CAMERA.manifest,
        *STORAGE.manifest
    );

    /**
     * Holds the in-flight subscription for this constant, shared by every caller of it.
     */
    private var disposable: Disposable? = null
    var grantListener: GrantListener? = null
    var revokeListener: RevokeListener? = null
    var doNotRequestListener: DoNotRequestListener? = null

    fun withGrantListener(grantListener: GrantListener): PermissionGroup =
        this.apply { this.grantListener = grantListener }

    fun withRevokeListener(revokeListener: RevokeListener): PermissionGroup =
        this.apply { this.revokeListener = revokeListener }

    fun withDoNotRequestListener(doNotRequestListener: DoNotRequestListener): PermissionGroup =
        this.apply { this.doNotRequestListener = doNotRequestListener }

    fun request(activityContext: Context) {
        // While a request is still pending, a new call simply returns and no listener fires for
        // it.
        if (disposable != null && !disposable!!.isDisposed()) return

        // toList waits for an answer for every permission, so exactly one branch below runs, with
        // the whole set.
        disposable = RxPermissions(activityContext as Activity)
            .requestEach(*manifest)
            .toList()
            .subscribe({ permissions ->
                when {
                    // Branches are tried in order. If CAMERA is granted and STORAGE is denied
                    // while its rationale would still show, neither of the first two branches
                    // matches, so onRevoked runs. The doNotRequest branch passes only the names
                    // that were refused.
                    permissions.all { it.granted } -> grantListener?.onGranted()
                    // some denied permission can no longer be requested
                    permissions.filter { !it.granted }.any { !it.shouldShowRequestPermissionRationale } ->
                        doNotRequestListener?.onDoNotRequest(
                            permissions.filter { !it.granted }.map { it.name })
                    else -> revokeListener?.onRevoked()
                }

                disposable?.dispose()
                // The listeners are cleared after one result, so set them again before the next
                // request.
                grantListener = null
                revokeListener = null
                doNotRequestListener = null
            }, Throwable::printStackTrace)
    }

    fun hasPermissions(context: Context): Boolean =
        !manifest.any {
            ContextCompat.checkSelfPermission(context, it) !=
                    PackageManager.PERMISSION_GRANTED
        }

    fun lacksPermissions(context: Context): Boolean = !hasPermissions(context)

    fun shouldShowRationale(activity: Activity): Boolean =
        manifest.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    interface GrantListener {
        fun onGranted()
    }

    interface RevokeListener {
        fun onRevoked()
    }

    interface DoNotRequestListener {
        fun onDoNotRequest(permissions: List<String>)
    }

    companion object LocationHelper {
        fun isLocationEnabled(context: Context): Boolean =
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).run {
                isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            }
    }
}
