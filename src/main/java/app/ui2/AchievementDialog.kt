/*
 * Builds and shows an achievement card as an AlertDialog. The companion factory reads the
 * achievement model and count from the app's gamification manager and turns them into a color, a
 * progress fraction, an image, a tip and an optional call to action. It then passes these to the
 * constructor, which inflates and fills the layout. Callers may chain setOkAction and setOkText
 * before show, because show wraps the same contentView that those setters changed. A new dialog is
 * created each time show runs, and the last one is kept in the dialog field.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import app.achievement.Achievement
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.RecipientInputActivity
import com.soltetix.messenger.g10n.ProgressBar
import com.soltetix.messenger.premium.InviteFriendsActivity

import app.ui.MultiActionClickListener

import messenger.messenger.messenger.messenger.R

/**
 * Progress is expected as a fraction from 0 to 1, because the bar's range is set to 0..1. The
 * color is used for both the bar and the tip text.
 */
class AchievementDialog(
    context: Context,
    color: Int,
    progress: Float,
    image: Int,
    completed: Boolean,
    title: String,
    description: String,
    tip: String
)
{
    /**
     * This stays null until show runs, and then holds the dialog that show built.
     */
    @JvmField var dialog: AlertDialog? = null

    val contentView: View = LayoutInflater.from(context).inflate(R.layout.dialog_action, null)
    init {
        val progressBar = contentView.findViewById<ProgressBar>(R.id.progressBar_achievement)
        progressBar.min = 0
        progressBar.max = 1
        progressBar.setProgressColor(color)
        progressBar.animateProgress(progress, true)

        contentView.findViewById<ImageView>(R.id.imageView_avatar).setImageResource(image)
        contentView.findViewById<TextView>(R.id.textView_title).text = title
        contentView.findViewById<TextView>(R.id.textView_desc).text = description

        contentView.findViewById<TextView>(R.id.textView_info).setTextColor(color)
        contentView.findViewById<TextView>(R.id.textView_info).text = tip

        // This is the button's default listener. It stays in place unless setOkAction replaces it.
        contentView.findViewById<Button>(R.id.button_ok).setOnClickListener(
            MultiActionClickListener(
                this, 3)
        )

        // GONE rather than INVISIBLE, so an unfinished achievement leaves no empty space where the
        // check mark would be.
        contentView.findViewById<View>(R.id.imageView_check).visibility = if (completed) View.VISIBLE else View.GONE
    }

    /**
     * This replaces the default listener set in init, since a view holds only one click listener.
     * It returns this so calls can be chained.
     */
    fun setOkAction(dismissOnClick : Boolean, action: () -> Unit) : AchievementDialog {
        contentView.findViewById<Button>(R.id.button_ok)
            .setOnClickListener(ClickCallback(action, dismissOnClick, this))
        return this
    }

    fun setOkText(text: String) : AchievementDialog {
        contentView.findViewById<Button>(R.id.button_ok).text = text
        return this
    }

    /**
     * The builder takes the context from contentView, so the dialog uses the context the layout
     * was inflated with. onWhoops is handed to DismissCallback when the dialog is built.
     */
    fun show(onWhoops : () -> Unit): AchievementDialog {
        dialog = AlertDialog.Builder(contentView.context)
            .setView(contentView)
            .setOnDismissListener(DismissCallback(onWhoops))
            .show()
        // A transparent background (color 0) lets the layout's own background show instead of the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        return this
    }

    companion object {
        @JvmStatic
        fun createForAchievement(context: Context, achievement: Achievement.AchievementType) : AchievementDialog? {
            val gamificationManager =
                App.getApp(context).gamification
            // Returns null when the manager has no model for this type, so callers must handle a
            // missing dialog.
            val model = gamificationManager.achievements[achievement] ?: return null

            // 15 consecutive color resources, one picked per achievement
            val color = ContextCompat.getColor(
                context,
                achievement.ordinal % 15 + R.color.achievementColor0
            )

            var achCount = gamificationManager.countFor(achievement)

            // The comparison goes by enum order, so it covers every type declared from COWBOY to
            // SUPERHERO. For those types, reaching the limit on the overall total caps the count
            // at the limit and counts the achievement as complete.
            if (achievement >= Achievement.AchievementType.COWBOY &&
                achievement <= Achievement.AchievementType.SUPERHERO &&
                gamificationManager.total() >= achievement.limit)
                achCount =
                    achievement.limit

            // Example: with limit 10 and count 4, the bar gets 0.4, the disabled image is shown,
            // and the tip is formatted with 4 and 10. A count of 12 fills the bar to 1 and shows
            // the complete text.
            val completed = achCount >= achievement.limit

            val achDialog = AchievementDialog(context, color,
                if (completed) 1f else (achCount.toFloat() / achievement.limit.toFloat()),
                if (completed) model.imageResId else model.disableImageResId, completed, model.name, model.description,
                if (completed)
                    context.getString(R.string.g10n_achievement_complete)
                else
                    context.getString(R.string.g10n_achievement_countToComplete, achCount, achievement.limit)
            )

            // Completed achievements keep the default button. An incomplete type that belongs to
            // none of the three sets also keeps its layout text and default listener.
            if (!completed)
            {
                // The sets are checked in order, so a type that appears in more than one set takes
                // the first matching branch.
                if (achievement in Achievement.sentTypes)
                {
                    val text = context.getString(R.string.g10n_achievement_sendMessage)
                    achDialog.contentView.findViewById<Button>(R.id.button_ok).text = text
                    achDialog.setOkAction(true) {
                        context.startActivity(Intent(context, RecipientInputActivity::class.java))
                    }
                } else if (achievement in Achievement.receivedTypes)
                {
                    val text = context.getString(R.string.g10n_achievement_startConversation)
                    achDialog.contentView.findViewById<Button>(R.id.button_ok).text = text
                    achDialog.setOkAction(true) {
                        context.startActivity(Intent(context, RecipientInputActivity::class.java))
                    }
                } else if (achievement in Achievement.inviteTypes)
                {
                    val text = context.getString(R.string.g10n_achievement_inviteFriends)
                    achDialog.contentView.findViewById<Button>(R.id.button_ok).text = text
                    // The extra carries how many achievements are still missing. For example,
                    // limit 5 with count 2 passes 3.
                    achDialog.setOkAction(true) {
                        context.startActivity(Intent(context, InviteFriendsActivity::class.java)
                            .putExtra("com.soltetix.messenger.premium.EXTRA_MODE_REWARD", true)
                            .putExtra("com.soltetix.messenger.premium.EXTRA_MIN_COUNT", achievement.limit - achCount))
                    }
                }
            }
            return achDialog
        }
    }
}
