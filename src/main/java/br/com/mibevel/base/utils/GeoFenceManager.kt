/*
 * Tracks device location and registers store geofences through Google Play location services,
 * keeping its progress in boolean flags on this singleton. initLocalization and initGeoFence both
 * check a configuration switch and location permissions, then go through startClient, which marks
 * the client connected at once and resumes whichever setup was waiting. startGeoFenceMonitoring is
 * re-entered after the client connects, after the store list arrives and after a device location
 * arrives, and it stops while any wait flag is set. Once a real location and the active stores
 * exist, it saves the global cooldown, removes the old fences and registers at most
 * MAX_GEO_FENCE_POINTS new ones, each firing a PendingIntent to GeofenceService.
 */
package br.com.mibevel.base.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.support.v4.app.ActivityCompat
import android.util.Log

import br.com.mibevel.base.GeofenceService
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.storepresenter.StoreCallback
import br.com.mibevel.storepresenter.StoreService
import br.com.mibevel.utils.base.MyLocation

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson

import java.util.Collections

object GeoFenceManager {
    private val TAG = GeoFenceManager::class.java.simpleName
    /**
     * Cap on fences per registration; when more stores than this remain, addGeoFence sorts them by
     * distance and keeps only the nearest ones.
     */
    private var MAX_GEO_FENCE_POINTS = 100
    /**
     * Filled in init and exposed read-only through permissionLocalization and permissionGeoFence,
     * so callers can request exactly the permissions canInitLocalization checks.
     */
    private val permissionLocalizationSet: MutableSet<String> = HashSet()

    init {
        permissionLocalizationSet.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissionLocalizationSet.add(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    // Geofencing needs the same permissions as localization
    private val permissionGeoFenceSet = permissionLocalizationSet

    /**
     * True while updates run or wait for the client; initLocalization returns early when it is
     * set, so repeated calls do not register a second location callback.
     */
    val isLocalizationStarted: Boolean
        get() = this.isLocationInitialized || this.isLocationWaitingGoogleClient

    val permissionLocalization: Set<String>
        get() = permissionLocalizationSet

    private var geoFencePendingIntent: PendingIntent? = null
    /**
     * Set by notifyGeoFenceStoreLocations, trimmed and sorted in place by addGeoFence, then set
     * back to null once the fences are built, so each monitoring pass fetches a fresh list.
     */
    private var stores: MutableList<StoreLocation>?=null
    /**
     * True in any setup stage; initGeoFence does nothing while it holds, so setup can be retried
     * only after a failed store fetch or a failed registration clears the relevant flag.
     */
    val isGeoFenceStarted: Boolean
        get() = this.isGeoFenceInitialized || this.isGeoFenceWaitingGoogleClient || this.isGeoFenceWaitingStoreLocations || this.isGeoFenceWaitingDeviceLocation

    val permissionGeoFence: Set<String>
        get() = permissionGeoFenceSet

    private var isLocationInitialized: Boolean = false
    private var isLocationWaitingGoogleClient: Boolean = false
    private var isGeoFenceInitialized: Boolean = false
    private var isGeoFenceWaitingGoogleClient: Boolean = false
    private var isGeoFenceWaitingStoreLocations: Boolean = false
    private var isGeoFenceWaitingDeviceLocation: Boolean = false
    private var isClientConnecting: Boolean = false
    private var isClientConnected: Boolean = false
    private var clientConnecting = false
    /**
     * Only records the latest fix in MyLocation.location; startLocationMonitoring wraps it to also
     * resume a waiting geofence setup.
     */
    private val locationListener = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            MyLocation.location = result.lastLocation
            Log.d(TAG, "Device location updated")
        }
    }

    fun isLocalizationEnabled(context: Context): Boolean =
        !StoreConfig
            .getInstance(context)
            .getConfigurationBoolean(ConfigurationEnum.disableAppLocalization)

    /**
     * Both fine and coarse location must be granted; if either is missing, or localization is
     * disabled by configuration, this returns false.
     */
    fun canInitLocalization(context: Context): Boolean =
        isLocalizationEnabled(context) &&
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED


    fun initLocalization(context: Context) {
        if (isLocalizationStarted || !canInitLocalization(context))
            return

        // Without a connected client the request is only marked as waiting; onClientConnected
        // clears the mark and starts monitoring.
        if (!isClientConnected) {
            isLocationWaitingGoogleClient = true
            if (!isClientConnecting)
                startClient(context.applicationContext, 0)

            return
        }
        startLocationMonitoring(context.applicationContext)
    }

    @SuppressLint("MissingPermission")
    private fun startLocationMonitoring(context: Context) {
        // Guards against a second registration, since requestStoreLocations also calls this
        // directly.
        if (isLocationInitialized) return
        try {
            // Set before the request and reset in the catch if the permission is refused at
            // request time.
            isLocationInitialized = true
            // Updates about every 10 seconds, never faster than every 5 seconds, at high accuracy.
            val mLocationRequet = LocationRequest.create()
                .setInterval(10000)        // 10 seconds
                .setFastestInterval(5000)    // 5 seconds
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            val locationClient = LocationServices.getFusedLocationProviderClient(context)
            locationClient?.requestLocationUpdates(mLocationRequet, object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    locationListener.onLocationResult(result)
                    // Resume the GeoFence setup once a device location arrives
                    if (isGeoFenceWaitingDeviceLocation)
                        notifyGeoFenceDeviceLocation(context)
                }
            }, null)
        } catch (e: SecurityException) {
            isLocationInitialized = false
            Log.e(TAG, "Falha ao inciar o serviço de localização")
        }

    }

    fun initGeoFence(context: Context) {
        if (isGeoFenceStarted || !canInitGeoFence(context))
            return

        if (!isClientConnected) {
            isGeoFenceWaitingGoogleClient = true
            if (!isClientConnecting)
                startClient(context.applicationContext, 0)
            return
        }
        startGeoFenceMonitoring(context.applicationContext)
    }

    fun isGeoFenceEnabled(context: Context): Boolean =
        isLocalizationEnabled(context)

    fun canInitGeoFence(context: Context): Boolean =
        canInitLocalization(context)


    private fun notifyGeoFenceGoogleClientIsConnected(context: Context) {
        isGeoFenceWaitingGoogleClient = false
        startGeoFenceMonitoring(context)
    }

    /**
     * Saves the list as JSON in shared preferences under GeofenceService.TAG_STORES before
     * clearing the wait and re-entering the setup.
     */
    internal fun notifyGeoFenceStoreLocations(context: Context, stores: MutableList<StoreLocation>) {
        this.stores = stores
        MibevelConfig
            .getOurInstance()
            .getSharedPreferences(context)
            .edit()
            .putString(GeofenceService.TAG_STORES, Gson().toJson(this.stores))
            .apply()
        isGeoFenceWaitingStoreLocations = false
        startGeoFenceMonitoring(context)
    }

    internal fun notifyGeoFenceDeviceLocation(context: Context) {
        isGeoFenceWaitingDeviceLocation = false
        startGeoFenceMonitoring(context)
    }

    private fun startGeoFenceMonitoring(context: Context) {
        // Each wait flag is cleared by the matching notify method before it calls back here, so
        // returning now leaves the setup to be resumed later.
        if (isGeoFenceInitialized || isGeoFenceWaitingStoreLocations || isGeoFenceWaitingDeviceLocation)
            return

        if (stores == null)
            // Starts the fetch, which instead sets the wait for a device location when there is no
            // real fix yet.
            requestStoreLocations(context.applicationContext)

        // Without a real fix, the setup pauses; the location callback calls
        // notifyGeoFenceDeviceLocation, which comes back here.
        if (!MyLocation.isRealLocation()) {
            isGeoFenceWaitingDeviceLocation = true
            return
        }

        // Checked again because the fetch just started sets a wait flag, and the stores only
        // arrive through notifyGeoFenceStoreLocations.
        if (stores == null || isGeoFenceWaitingStoreLocations || isGeoFenceWaitingDeviceLocation)
            return

        // Get global cooldown and store it
        val globalCooldown = StoreConfig.getInstance(context)
            .getConfigurationInteger(ConfigurationEnum.globalCooldown)
        // A zero value is not written, so any cooldown saved earlier stays in preferences.
        if (globalCooldown != 0)
            MibevelConfig
                .getInstance()
                .getSharedPreferences(context)
                .edit()
                .putInt("GLOBAL_COOLDOWN_KEY", globalCooldown)
                .apply()

        // Init Geofence intent
        if (geoFencePendingIntent == null)
            // Created once and reused, so removeGeoFence on a later pass removes fences registered
            // with this same intent.
            geoFencePendingIntent = PendingIntent.getService(
                    context,
                    0,
                    Intent(context, GeofenceService::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )

        // Remove and add Geofences
        removeGeoFence(context)
        // Removal is not awaited; the add request is sent right after it.
        addGeoFence(context)
    }

    private fun requestStoreLocations(context: Context) {
        val applicationContext = context.applicationContext
        // The fetch is deferred: location updates start, and the next pass, triggered by the first
        // fix, calls this again.
        if (!MyLocation.isRealLocation()) {
            isGeoFenceWaitingDeviceLocation = true
            startLocationMonitoring(context)
            return
        }

        // Fetch the store locations, keeping only the active ones
        isGeoFenceWaitingStoreLocations = true
        StoreService.getStores(applicationContext, object : StoreCallback.StoresReturn {
            override fun returnSuccess(result: List<StoreLocation>) {
                // The full result is cached; only the copy passed on is filtered to active stores.
                Cache().saveStores(result)
                val filteredStores = mutableListOf<StoreLocation>()
                for (store in result)
                    if (store.isActive)
                        filteredStores.add(store)
                notifyGeoFenceStoreLocations(applicationContext, filteredStores)
            }

            // 304: the stores did not change, so they are taken from the cache (the stores screen's too).
            override fun returnError(error: MibevelError) {
                // Any other error only clears the wait; stores stay null, so a later initGeoFence
                // starts a new fetch.
                if (error.code == 304) returnSuccess(Cache().stores ?: emptyList())
                else isGeoFenceWaitingStoreLocations = false
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun removeGeoFence(context: Context) {
        if (geoFencePendingIntent == null)
            return
        // Failures are logged and swallowed so addGeoFence still runs.
        try {
            LocationServices.getGeofencingClient(context.applicationContext)
                .removeGeofences(geoFencePendingIntent)
        } catch (e: Exception) {
            Log.e(TAG, "Error while removing GeoFences")
            e.printStackTrace()
        }

    }

    @SuppressLint("MissingPermission")
    private fun addGeoFence(context: Context) {

        // Precondition: startGeoFenceMonitoring calls this only after stores was set.
        if (stores == null)
            throw NullPointerException()

        // Over the cap, incomplete stores are dropped and each remaining store gets its distance
        // from the device in metres in geoProximity, so sorting can keep the nearest; e.g. 150
        // stores with 10 lacking coordinates leave 140, and the nearest 100 are registered.
        if (stores!!.size > MAX_GEO_FENCE_POINTS) {
            val location = MyLocation.location;
            val storeLocation = Location("")
            if (stores == null)
                throw NullPointerException()

            val iterator = stores!!.listIterator()

            while (iterator.hasNext()) {
                val store = iterator.next()
                if (store.id == null ||
                    store.latitude == null || store.longitude == null
                )
                    iterator.remove()
                else {
                    storeLocation.latitude = store.latitude ?: throw NullPointerException()
                    storeLocation.longitude = store.longitude ?: throw NullPointerException()
                    if (location == null)
                        throw NullPointerException()

                    store.geoProximity = location.distanceTo(storeLocation)
                }
            }

            if (stores == null)
                throw NullPointerException()

            // Ascending by distance, so index 0 is the nearest store; equal distances keep their
            // list order.
            Collections.sort(stores, Comparator<StoreLocation> {
                    store1: StoreLocation, store2: StoreLocation ->
                when {
                    store2.geoProximity > store1.geoProximity -> -1
                    store2.geoProximity < store1.geoProximity -> 1
                    else -> 0
                }
            })
        } else {
            // Under the cap no sorting is needed; only stores without an id or coordinates are
            // removed.
            if (stores == null)
                throw NullPointerException()

            val iterator = stores!!.listIterator()

            while (iterator.hasNext()) {
                val store = iterator.next()
                if (store.id == null || store.latitude == null || store.longitude == null)
                    iterator.remove()
            }
        }
        // Make Geofences list
        val fences = ArrayList<Geofence>()
        if (stores == null)
            throw NullPointerException()

        // E.g. 140 usable stores give 100 fences, 30 give 30.
        val size = Math.min(stores!!.size, MAX_GEO_FENCE_POINTS)
        for (i in 0 until size) {
            run {
                fences.add(
                    Geofence.Builder()
                        .setRequestId(
                            stores!![i].id?.toInt()?.toString()
                                ?: throw NullPointerException()
                        )
                        .setCircularRegion(
                            stores!![i].latitude ?: throw NullPointerException(),
                            stores!![i].longitude ?: throw NullPointerException(),
                            Math.max(stores!![i].pushRadius, 50f)
                        )
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setNotificationResponsiveness(1000)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build()
                )
            }
        }
        // Dropped so the next pass refetches; the JSON saved in preferences still holds the list.
        stores = null

        // If no store had an id and coordinates, nothing is registered and isGeoFenceInitialized
        // stays false.
        if (fences.size == 0)
            return

        // Start geofence waiting for first reponse
        val mGeoFenceRequest = GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofences(fences)
            .build()
        try {
            // The flag is set before the call and cleared on SecurityException or when adding fails.
            isGeoFenceInitialized = true
            LocationServices
                .getGeofencingClient(context.applicationContext)
                .addGeofences(mGeoFenceRequest, geoFencePendingIntent)
                .addOnSuccessListener { Log.d(TAG, "GeoFences added: ${fences.size}") }
                .addOnCanceledListener { Log.e(TAG, "GeoFences canceled: ${fences.size}") }
                .addOnFailureListener {
                    isGeoFenceInitialized = false
                    Log.e(TAG, "GeoFences failed: ${fences.size}")
                }
        } catch (e: SecurityException) {
            isGeoFenceInitialized = false
        }

    }


    private fun startClient(context: Context, retryAttempt: Int) {
        // Past three attempts the connection gives up and leaves any waiting setup pending.
        if (retryAttempt > 3) {
            clientConnecting = false
            Log.e(TAG, "GoogleApi Client connection failed")
            return
        }

        clientConnecting = true
        // Marked connected at once and notified synchronously, so the waiting setup continues
        // within the same init call.
        isClientConnected = true
        // The client is considered connected right away
        onClientConnected(context.applicationContext)
    }

    private fun onClientConnected(context: Context) {
        clientConnecting = false
        // Location monitoring resumes first; a waiting geofence setup then continues through
        // notifyGeoFenceGoogleClientIsConnected.
        if (isLocationWaitingGoogleClient) {
            isLocationWaitingGoogleClient = false
            startLocationMonitoring(context)
        }
        if (isGeoFenceWaitingGoogleClient) {
            notifyGeoFenceGoogleClientIsConnected(context)
        }
    }
}
