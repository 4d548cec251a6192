/*
 * Queues earned achievements and levels, turns messaging, invitation, app-open and sign-in
 * broadcasts into counter progress, and shows the queued items one at a time. onReceive dispatches
 * each action to recordProgress, onSent or restoreScores. recordProgress bumps a stored count,
 * queues names whose limit is hit and submits the count to Google Play Games leaderboards.
 * showNextAchievement pops the head of the stored queue and shows a bottom sheet, with a confetti
 * or level dialog behind it. showAfterAd clears the shared dialogShowing flag and calls
 * showNextAchievement again, so the queue drains as a chain of dialog callbacks, while
 * restoreScores pulls leaderboard scores back one id per request.
 */
package app.achievement

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.achievement.Achievement.AchievementType
import app.achievement.Achievement.AchievementType.*
import app.backup.SettingsClickListener
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dialog.MessageDialog
import app.ui.MultiActionClickListener
import app.ui2.AchievementDialog
import app.ui2.BottomSheetHelper
import app.ui3.ChatHost
import app.ui3.ResourceDownloadListener
import app.ui3.setBackgroundTintRes
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.games.leaderboard.LeaderboardVariant
import com.google.android.gms.tasks.OnCompleteListener
import com.soltetix.messenger.App.Companion.fileDateFormat
import com.soltetix.messenger.App.Companion.getApp
import com.soltetix.messenger.App.Companion.logDebug
import kotlin.jvm.internal.Ref
import messenger.messenger.messenger.messenger.R
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AchievementReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Process-wide guard shared by every caller of showNextAchievement; while it is true, new
         * requests return early and the chain of dialog callbacks, not the caller, moves on to the
         * next queued entry. It is set before the bottom sheet opens and cleared only in
         * showAfterAd or when a confetti dialog cannot be built.
         */
        private var dialogShowing = false

        /**
         * Shows the first queued entry, which is either an AchievementType name or a Level2 name
         * stored as a string. It returns without touching the queue when there is no foreground
         * activity, the queue is empty or a dialog is already up, so a later call, for example on
         * ACTION_MAINACTIVITY_STARTED, picks the entry up.
         */
        fun showNextAchievement(context: Context) {
            // Do we have an activity to show our dialog in?
            val activity = getApp(context).foregroundActivity
            if (activity == null) {
                return
            }

            // Do we have something to show?
            val pairPrefs = getApp(context).gamification.achievementPrefs
            val pendingAchievements = pairPrefs.pendingAchievements
            if (pendingAchievements.isEmpty()) {
                return
            }

            // Is an achievement dialog already being shown?
            if (dialogShowing) {
                return
            }

            // Get first pending achievement
            val firstAchievement = pendingAchievements[0]

            // And now remove it
            if (pendingAchievements.contains(firstAchievement)) {
                // The entry leaves the stored queue before any dialog opens, so it is not shown
                // again even if the sheet is closed without claiming.
                pendingAchievements.remove(firstAchievement)
                pairPrefs.pendingAchievements = pendingAchievements
            }

            val achievementDialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_g10n_achievement, null)
            // ref and claimedAction are the same holder; the branches below fill in its lambda,
            // and ClaimClickListener receives the holder itself, so it sees whichever action was
            // assigned.
            val ref = Ref.ObjectRef<() -> Unit>()
            var claimedAction = ref
            try {
                // valueOf throws IllegalArgumentException for a name that is not an
                // AchievementType, which sends control to the level branch below.
                val type = AchievementType.valueOf(firstAchievement)
                val achievement = getApp(context).gamification.achievements[type]
                achievementDialogView.findViewById<ImageView>(R.id.imageView).setImageResource(
                    achievement?.imageResId ?: 0
                )
                achievementDialogView.findViewById<TextView>(R.id.textView_label).text =
                    context.getString(R.string.g10n_achievementUnlocked_achieved)
                achievementDialogView.findViewById<TextView>(R.id.textView_name).text = achievement?.name ?: ""
                // Deferred work for the claim path: the confetti dialog is built only when this
                // lambda runs, not when the sheet is shown.
                claimedAction.element = {
                    // THE CONFETTI DIALOG
                    val confettiDialog = AchievementDialog.createForAchievement(activity, type)
                    if (confettiDialog != null) {
                        // The flag stays set only while a dialog exists. Otherwise it is cleared and
                        // the queue moves straight on at the else branch.
                        dialogShowing = true
                        if (getApp(activity).prefs.isInappSounds) {
                            // MediaPlayer.create can return null, hence the safe calls; the
                            // completion listener releases the player after one play.
                            MediaPlayer.create(activity, R.raw.win)?.apply { setOnCompletionListener { it.release() } }?.start()
                        }
                        val closeButton = confettiDialog.contentView.findViewById<ImageButton>(R.id.button_close)
                        closeButton.setBackgroundTintRes(R.color.textLight)
                        closeButton.visibility = View.VISIBLE
                        closeButton.setOnClickListener(
                            MultiActionClickListener(confettiDialog, 3)
                        )
                        val desc = activity.getString(R.string.g10n_achievementUnlocked_congratulations) +
                                "\n" +
                                activity.getString(R.string.g10n_achievementUnlocked_achieved)
                        confettiDialog.contentView.findViewById<TextView>(R.id.textView_desc).text = desc
                        confettiDialog.contentView.findViewById<TextView>(R.id.textView_info).text = ""
                        val okText = activity.getString(R.string.g10n_achievementUnlocked_shareYourWin)
                        confettiDialog.setOkText(okText)
                        // The share button opens the Facebook share dialog with a link carrying
                        // the lowercased type name and the URL-encoded achievement name, then
                        // moves the queue on through showAfterAd.
                        confettiDialog.setOkAction(true) {
                            val achievement = getApp(activity).gamification.achievements[type]
                            ShareDialog.show(
                                activity,
                                ShareLinkContent.Builder()
                                    .setContentUrl(
                                        Uri.parse("http://share-host.example/achievements/?type=${type.name.lowercase(Locale.getDefault())}&title=${
                                            URLEncoder.encode(achievement?.name, "utf-8")
                                        }")
                                    )
                                    .build()
                            )

                            // Show next for the rest we may have left
                            showAfterAd(activity)
                        }
                        // Closing the confetti dialog also goes through showAfterAd, which is the
                        // only place this path clears dialogShowing.
                        confettiDialog.show {
                            // Show next for the rest we may have left
                            showAfterAd(activity)
                        }
                    } else {
                        // No dialog for this one, go on with the next
                        dialogShowing = false
                        // The recursive call can proceed because the flag was just cleared;
                        // otherwise it would return at the dialogShowing check.
                        showNextAchievement(activity)
                    }
                }
            } catch (ex: IllegalArgumentException) {
                try {
                    // Second parse: a name that is neither an AchievementType nor a Level2 falls
                    // into the inner catch.
                    val level = Level2.valueOf(firstAchievement)
                    val levelNamePattern = "g10n_level1"
                    val resources = context.resources
                    // Level images are consecutive drawables
                    val startId = resources.getIdentifier(levelNamePattern, "drawable", context.packageName)
                    // Relies on level drawables having consecutive ids starting at g10n_level1;
                    // ordinal 1 gets g10n_level1 itself and ordinal 3 gets that id plus 2.
                    achievementDialogView.findViewById<ImageView>(R.id.imageView).setImageResource(
                        level.ordinal + startId - 1
                    )
                    // The level name is taken by offset from g10n_level0 in the same way, so
                    // ordinal 0 maps to g10n_level0 and ordinal 2 to the id two after it.
                    achievementDialogView.findViewById<TextView>(R.id.textView_label).text =
                        context.getString(R.string.g10n_levelUp_achieved)
                    // Level names are consecutive string resources
                    achievementDialogView.findViewById<TextView>(R.id.textView_name).text =
                        context.getString(level.ordinal + R.string.g10n_level0)
                    // Unlike the achievement path, this one always has a dialog to show, so it
                    // sets the flag without a check; the big image is found by the same
                    // consecutive-id offset, from g10n_level_big1.
                    claimedAction.element = {
                        dialogShowing = true
                        if (getApp(activity).prefs.isInappSounds) {
                            MediaPlayer.create(activity, R.raw.win)?.apply { setOnCompletionListener { it.release() } }?.start()
                        }

                        // THE CONFETTI DIALOG
                        val levelBigNamePattern = "g10n_level_big1"
                        val resources = activity.resources
                        val startImgId = resources.getIdentifier(levelBigNamePattern, "drawable", activity.packageName)
                        val levelDialog = MessageDialog(
                            activity,
                            level.ordinal + startImgId - 1,
                            activity.getString(R.string.g10n_levelUp),
                            activity.getString(R.string.g10n_levelUp_achieved) +
                                    "\n" +
                                    activity.getString(level.ordinal + R.string.g10n_level0)
                        )
                        levelDialog.applyDarkStyle()
                        levelDialog.setCloseButton(null)
                        val okText = activity.getString(R.string.g10n_achievementUnlocked_shareYourWin)
                        levelDialog.setPositiveButton(okText, R.drawable.ic_facebook_white) {
                            // Same share flow as for achievements, using the level's lowercased
                            // name and its URL-encoded localized title, then continuing through
                            // showAfterAd.
                            ShareDialog.show(
                                activity,
                                ShareLinkContent.Builder()
                                    .setContentUrl(
                                        Uri.parse("http://share-host.example/achievements/?type=${
                                            level.name.lowercase(Locale.getDefault())
                                        }&title=${
                                            URLEncoder.encode(activity.getString(level.ordinal + R.string.g10n_level0), "utf-8")
                                        }")
                                    )
                                    .build()
                            )
                            // Show next for the rest we may have left
                            showAfterAd(activity)
                        }
                        levelDialog.showConfetti()
                        levelDialog.show({
                            // Show next for the rest we may have left
                            showAfterAd(activity)
                        })
                    }
                } catch (ex: IllegalArgumentException) {
                    // Unknown names are dropped: the entry is already out of the queue and the
                    // flag is still false, so the recursion goes straight to the next one.
                    showNextAchievement(context)
                    return
                }
            }

            // Show the claim dialog
            dialogShowing = true
            if (activity is ChatHost) {
                activity.setPanelMode(0)
            }
            // dialogShowing was set just above, before the sheet opens, so broadcasts arriving
            // while it is up do not stack a second sheet. resultClaimed starts true and is shared
            // with ClaimClickListener; the sheet's callback advances the queue only while it is
            // still true.
            val resultClaimed = Ref.BooleanRef()
            resultClaimed.element = true
            val dialog = BottomSheetHelper(null).showBottomSheet(achievementDialogView, false) {
                if (resultClaimed.element) {
                    showAfterAd(activity)
                }
            }

            achievementDialogView.findViewById<Button>(R.id.button_claim)
                .setOnClickListener(
                    ClaimClickListener(
                        resultClaimed,
                        dialog,
                        ref
                    )
                )
            achievementDialogView.findViewById<Button>(R.id.button_cancel)
                .setOnClickListener(SettingsClickListener(dialog, 2))
        }

        /**
         * Ends one dialog in the chain: when a background helper exists it shows an interstitial
         * and, only in its callback, clears the flag and asks for the next entry. Without a helper
         * the same two steps run at once; in both cases the flag must be cleared first or the
         * recursive call would return immediately.
         */
        private fun showAfterAd(
            activity: Activity
        ) {
            val helper = getApp(activity).backgroundHelper
            if (helper != null) {
                helper.showInterstitialAd(activity) {
                    dialogShowing = false
                    showNextAchievement(activity)
                }
            } else {
                dialogShowing = false
                showNextAchievement(activity)
            }
        }
    }

    /**
     * Maps each known action to its counter work; other actions do nothing. Received SMS and MMS
     * share one counter, the one stored under POPULAR, as the first type passed.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val prefs = getApp(context).gamification.achievementPrefs
        when (intent.action) {
            "com.soltetix.messenger.ACTION_SMS_SENT", "com.soltetix.messenger.ACTION_MMS_SENT" -> {
                onSent(context, intent)
            }

            "com.soltetix.messenger.ACTION_SMS_RECEIVED", "com.soltetix.messenger.ACTION_MMS_RECEIVED" -> {
                recordProgress(
                    context,
                    POPULAR, SUPERSTAR, LOVER, KING, LEGEND, ALIEN
                )
            }

            "com.soltetix.messenger.ACTION_INVITATION_SENT" -> {
                recordProgress(context, FIRST_FRIEND, FRIENDSHIP, MY_GANG)
            }

            "com.soltetix.messenger.ACTION_APP_OPENED" -> {
                // App is opened, we can now sign in silently
                if (GoogleSignIn.getLastSignedInAccount(context) == null &&
                    prefs.prefs.getBoolean("autoSignInToGoogle", true)
                ) {
                    // Silent sign-in runs only when no account is stored and the
                    // autoSignInToGoogle preference, true by default, allows it.
                    val client = GoogleSignIn.getClient(
                        context,
                        GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
                    )
                    client.silentSignIn().addOnCompleteListener(
                        ResourceDownloadListener(
                            prefs,
                            this,
                            context
                        ) as OnCompleteListener<GoogleSignInAccount>
                    )
                }

                // Have we already used this app today?
                val dateStr = fileDateFormat.format(Date())
                // The stored date is replaced and the six medal and trophy types advance only when
                // it differs from today's formatted date, so repeated opens on one date count
                // once.
                val dateRecorded = prefs.prefs.getString("appOpenedLastDay", "")
                if ((dateRecorded ?: "") != dateStr) {
                    prefs.prefs.edit().putString("appOpenedLastDay", dateStr).apply()
                    // New day, new chances!
                    recordProgress(
                        context,
                        BRONZE_MEDAL,
                        SILVER_MEDAL,
                        GOLDEN_MEDAL,
                        BRONZE_TROPHY,
                        SILVER_TROPHY,
                        GOLDEN_TROPHY
                    )
                }
            }

            "com.soltetix.messenger.ACTION_SIGNED_IN" -> {
                GoogleSignIn.getLastSignedInAccount(context)?.let {
                    // toMutableMap gives restoreScores its own copy, so removing entries as scores
                    // load leaves Achievement.idsByType untouched.
                    restoreScores(context, it, Achievement.idsByType.toMutableMap())
                }
            }

            "com.soltetix.messenger.ACTION_MAINACTIVITY_STARTED" -> {
                // Show achievements if we just got them
                showNextAchievement(context)
            }
        }
    }

    /**
     * All given types share a single counter, the one stored for the first type, and each type
     * fires when that counter equals its limit. Example: POPULAR and SUPERSTAR with a stored count
     * of 9; c becomes 10, and any of them whose limit is 10 is queued. Because the test is
     * equality, a type is queued only on the step where the counter equals its limit.
     */
    fun recordProgress(context: Context, vararg types: AchievementType) {
        if (types.isEmpty()) {
            return
        }
        val prefs = getApp(context).gamification.achievementPrefs
        val typeToUse = types[0]
        val c = prefs.getCountForType(typeToUse) + 1
        prefs.setCountForType(typeToUse, c)
        val signInAccount = GoogleSignIn.getLastSignedInAccount(context)
        types.forEach { type ->
            if (c == type.limit) {
                prefs.addPendingAchievement(type.name)
                // The entry is shown at once only while the app is in the foreground; otherwise it
                // waits in the queue.
                if (getApp(context).isInForeground) {
                    showNextAchievement(context)
                }
            }

            // Send scores to Google Play Games
            Achievement.idsByType[type]?.let { id ->
                signInAccount?.let {
                    // Every type with a leaderboard id gets the same counter value as its score,
                    // and only while an account is signed in.
                    Games.getLeaderboardsClient(context, it).submitScore(id, c.toLong())
                }
            }
        }
    }

    /**
     * Counts a sent SMS or MMS toward a time-of-day type, the sent-count types and the overall
     * level, and, for a matching invitation text, toward invitations.
     */
    private fun onSent(context: Context, intent: Intent) {
        // Time-of-day achievements
        val appPrefs = getApp(context).gamification.achievementPrefs
        val calendar = Calendar.getInstance()
        // Hour buckets are 5–7, 8–10, 11–13, 14–19 and 20–23; the else branch covers 0–4, so a
        // message sent at 04:30 (hour 4) counts for ZOMBIE.
        when (calendar.get(Calendar.HOUR_OF_DAY)) {
            in 5..7 -> recordProgress(context, EARLY_BIRD)
            in 8..10 -> recordProgress(context, BEST_EMPLOYEE)
            in 11..13 -> recordProgress(context, GOURMET)
            in 14..19 -> recordProgress(context, SOCIAL)
            in 20..23 -> recordProgress(context, VAMPIRE)
            else -> recordProgress(context, ZOMBIE)
        }

        // Sent-count achievements only start counting after sentCountMax messages
        val cowboyTotal = appPrefs.getCountForType(COWBOY)
        // Until sentCountMax is reached the COWBOY count rises directly, without queueing anything
        // or submitting scores. With sentCountMax 50, sends that find 0 to 49 raise it up to 50;
        // the next send finds 50 and goes through recordProgress, which makes it 51 and checks all
        // six types against that.
        if (cowboyTotal < appPrefs.sentCountMax) {
            appPrefs.setCountForType(COWBOY, cowboyTotal + 1)
        } else {
            recordProgress(
                context,
                COWBOY, PIRATE, FLASH, NINJA, BOSS, SUPERHERO
            )
        }

        // Overall points and levels
        val levelType = OVERALL
        // OVERALL is counted first, then its new value is compared with every Level2 limit; a
        // level is queued when the two are equal.
        recordProgress(context, levelType)
        val levelCount = appPrefs.getCountForType(levelType)
        for (level in Level2.values()) {
            if (levelCount == level.limit) {
                appPrefs.addPendingAchievement(level.name)
                if (getApp(context).isInForeground) {
                    // A second call here while a dialog is up returns at the dialogShowing check,
                    // leaving the level queued behind the current entry.
                    showNextAchievement(context)
                }
            }
        }

        // An SMS with the invitation text counts as a sent invitation
        if ("com.soltetix.messenger.ACTION_SMS_SENT" == intent.action &&
            intent.getCharSequenceExtra(Intent.EXTRA_TEXT) ==
            context.getString(R.string.chat_invitation_message, context.getString(R.string.app_url))
        ) {
            // The sent text must equal the formatted invitation message; it is then reposted as
            // ACTION_INVITATION_SENT through LocalBroadcastManager, so it reaches only receivers
            // registered there.
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                Intent("com.soltetix.messenger.ACTION_INVITATION_SENT")
            )
        }
    }

    /**
     * Restores leaderboard scores one id per call: it takes the first entry, removes it and hands
     * the remaining map to LeaderboardSyncListener together with this receiver. An empty map
     * returns at once.
     */
    fun restoreScores(
        context: Context,
        signInAccount: GoogleSignInAccount,
        mapTypeID: MutableMap<AchievementType, String>
    ) {
        if (mapTypeID.isEmpty()) {
            return
        }
        val prefs = getApp(context).gamification.achievementPrefs

        // Grab the first score
        for ((key, value) in mapTypeID) {
            val type = key
            val id = value
            // The entry is removed before the request so the map passed on holds only ids not yet
            // requested; the break right after keeps the loop from advancing over the changed map.
            mapTypeID.remove(type)
            logDebug("G10nReceiver.onSignedIn", "Restoring score for $type")
            // Loads the signed-in player's all-time public score for this id; the result goes to
            // LeaderboardSyncListener with the type, the id and the remaining map.
            Games.getLeaderboardsClient(context, signInAccount)
                .loadCurrentPlayerLeaderboardScore(
                    id,
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC
                )
                .addOnCompleteListener(
                    LeaderboardSyncListener(
                        prefs,
                        type,
                        context,
                        signInAccount,
                        id,
                        this,
                        mapTypeID
                    )
                )

            // Only one at a time
            break
        }
    }
}
