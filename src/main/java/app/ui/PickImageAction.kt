package app.ui

import android.content.Intent
import com.soltetix.messenger.main.ProfileActivity

/**
 * Opens an image picker; ProfileActivity saves the result (request code 3) as the profile picture.
 */
class PickImageAction(private val activity: ProfileActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 3)
    }
}
