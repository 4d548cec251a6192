package app.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.soltetix.messenger.main.ProfileActivity

/**
 * Takes a profile photo. Without the camera permission it is requested first (code 4), and
 * ProfileActivity starts the camera once it is granted.
 */
class RequestCameraPermissionAction(private val activity: ProfileActivity) : () -> Unit {
    override fun invoke() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            activity.launchCamera()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 4)
        }
    }
}
