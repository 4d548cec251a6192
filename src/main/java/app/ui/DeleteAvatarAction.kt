package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.soltetix.messenger.main.ProfileActivity
import messenger.messenger.messenger.messenger.R
import java.io.File

/**
 * Deletes the profile picture (filesDir/profile.png); avatar 0 then shows the default image.
 */
class DeleteAvatarAction(private val activity: ProfileActivity) : () -> Unit {
    override fun invoke() {
        File(activity.filesDir, "profile.png").delete()
        activity.findViewById<RecyclerView>(R.id.recyclerView_avatars).adapter?.notifyDataSetChanged()
    }
}
