/*
 * Call order: request() stores the full list and asks only for missing permissions under
 * REQUEST_CODE. The host forwards the result to onRequestPermissionsResult, which reports it and,
 * when forced, opens settings under SETTINGS_CODE. The host then forwards onActivityResult, which
 * checks the stored list again. host and callback are looked up on each call, so a detached
 * fragment makes every entry point return early. The same instance must be kept from request to
 * result, because forceRequest and requested live on it.
 */
package permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import callback.PermissionCallback

/**
 * Requests runtime permissions for a fragment or an activity, which is also the
 * [PermissionCallback]. Permissions already held are reported granted at once. With force request
 * on, a permanently denied permission opens the app's settings page; the return from there is
 * checked again in [onActivityResult].
 */
class PermissionHelper private constructor(private val fragment: Fragment?, private val activity: Activity?) {
    private var forceRequest = false
    private var requested: Array<String> = emptyArray()

    /**
     * fragment.activity is null while detached; then nothing is requested or reported.
     */
    private val host: Activity? get() = fragment?.activity ?: activity
    /**
     * The fragment or activity is cast; if it does not implement PermissionCallback, nothing is
     * reported.
     */
    private val callback: PermissionCallback? get() = (fragment ?: activity) as? PermissionCallback

    fun setForceRequest(force: Boolean) {
        forceRequest = force
    }

    fun request(permissions: Array<String>) {
        val host = host ?: return
        // Stored so a grant reports the whole list: request [A, B] with A already held asks only
        // for B, and on success reports [A, B].
        requested = permissions
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(host, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        when {
            missing.isEmpty() -> callback?.onPermissionsGranted(permissions)
            fragment != null -> fragment.requestPermissions(missing, REQUEST_CODE)
            else -> ActivityCompat.requestPermissions(host, missing, REQUEST_CODE)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val host = host ?: return
        // A grantResults array shorter than permissions, for example an empty one from an
        // interrupted request, counts the unmatched permissions as denied.
        val denied = permissions.filterIndexed { i, _ ->
            grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        if (denied.isEmpty()) {
            callback?.onPermissionsGranted(requested)
            return
        }
        callback?.onPermissionsDenied(denied)
        var permanent = false
        for (permission in denied) {
            // A denied permission with no rationale to show is taken as permanently denied.
            if (ActivityCompat.shouldShowRequestPermissionRationale(host, permission)) {
                callback?.onPermissionRationale(permission)
            } else {
                permanent = true
                callback?.onPermissionPermanentlyDenied(permission)
            }
        }
        // Settings opens once per result, however many permissions are permanently denied.
        if (permanent && forceRequest) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + host.packageName))
            if (fragment != null) fragment.startActivityForResult(intent, SETTINGS_CODE)
            else host.startActivityForResult(intent, SETTINGS_CODE)
        }
    }

    /**
     * The result code is not examined; the stored permissions are checked again instead.
     */
    fun onActivityResult(requestCode: Int) {
        if (requestCode != SETTINGS_CODE) return
        val host = host ?: return
        val denied = requested.filter {
            ContextCompat.checkSelfPermission(host, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        if (denied.isEmpty()) callback?.onPermissionsGranted(requested) else callback?.onPermissionsDenied(denied)
    }

    companion object {
        /**
         * Both codes fit in 16 bits, as fragment request codes require; the host tells the two
         * results apart only by these codes.
         */
        private const val REQUEST_CODE = 0x5051
        private const val SETTINGS_CODE = 0x5052

        /**
         * Each call builds a new helper, so keep the returned one for the result callbacks.
         */
        fun create(fragment: Fragment) = PermissionHelper(fragment, null)

        fun getInstance(activity: Activity) = PermissionHelper(null, activity)
    }
}
