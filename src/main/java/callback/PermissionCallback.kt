/*
 * PermissionHelper calls these on the fragment or activity that implements this interface,
 * reporting each request's outcome per permission or for the whole list.
 */
package callback

/** Results of a PermissionHelper request. */
interface PermissionCallback {
    fun onPermissionsDenied(deniedPermissions: Array<String>)

    fun onPermissionRationale(rationalePermission: String)

    fun onPermissionPermanentlyDenied(permanentlyDeniedPermission: String)

    fun onPermissionsGranted(grantedPermissions: Array<String>)

    fun onPermissionDismissed(onDismissRequestPermissions: String)

    fun onPermissionsCleared()
}
