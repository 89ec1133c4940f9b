package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Runtime permission checks and requests.
 */
object PermissionHelper {

    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Requests only the permissions not granted yet, all at once; nothing is requested when every
     * one is granted. The answer reaches the activity's onRequestPermissionsResult with
     * requestCode.
     */
    @JvmStatic
    fun checkAndRequestMultiplePermission(activity: Activity, requestCode: Int, permissions: List<String>) {
        val missing = permissions.filter { !checkPermission(activity, it) }

        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }
}
