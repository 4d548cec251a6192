/*
 * Runs once per process before any screen: onCreate loads the preferences and night mode, creates
 * the notification channels before anything posts to them, then starts ads, billing, foreground
 * tracking, the achievement broadcasts, the persistent notification, reminders and emoji loading,
 * and records how long it took. After that, the single App instance, reached from any Context
 * through getApp, hands out shared managers that are each built on first request under the
 * object's lock. ForegroundTracker keeps foregroundActivity and foregroundActivityCount up to date
 * for the rest of the app. withBillingClient keeps one billing client and sends every purchase
 * update to purchaseCallback. The static helpers only write to logcat, and the static flags give
 * version-dependent PendingIntent flags.
 */
package com.soltetix.messenger;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import com.soltetix.messenger.games.Games;
import com.soltetix.messenger.utils.ConversationContactCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.sticker.StickerManager;
import app.ui3.AppPreferences;
import app.wifidirect.AirMsgManager;
import emoji.EmojiHelper;
import messenger.messenger.messenger.messenger.R;

/**
 * The Application: holds the app-wide objects (preferences, caches, managers) and the static
 * logging and PendingIntent helpers that the rest of the code calls.
 */
public class App extends Application {

    /**
     * Each constant's name() is the text that logEvent writes to logcat, so renaming a constant
     * changes what the log shows.
     */
    public enum AnalyticsEvent {
        AirMsgConnected, AirMsgSearch, AirMsgSentText, ChatColorChanged, ChatHeadActivated, ChatHeadDeactivated,
        CoinsPurchase, CoinsPurchased, DefaultSmsApp, DialNumberToolbar, FavouriteMsg, FavouriteOpened,
        FreeMonthActivated, FreeMonthClick, LockEmoji, LockIntruder, LockNumeric, LockOff, MessageReceived, MmsReceived,
        NoInternetAirplaneMode, NoInternetMobile, NoInternetWifi, PhoneQuickReplyActivated, PremiumInvite,
        PremiumPurchase, PremiumPurchased, PremiumSalePurchase, ProfileImageChanged, RateUsFromDialog,
        ResDownloaded, ResDownloading, RingtoneChangedForNumber, RingtoneChangedGlobal, SearchContacts, SecretChat,
        SmsSent, SpeechToText, StickerSent, StickerSetUnlocked, TabContacts, TabGamee, TabStickers,
        UpdateNewVersion, VoiceSent, WalkingModeActivated, WalkingModeFlash, WallpaperColourSet, WallpaperReset,
        WallpaperSet, WallpaperVideoSet
    }

    public enum Event {
        AddContact, ChatEmojiOpen, ChatStickerOpen, DialNumber, PersistentNotificationDisable, PremiumSaleCancel,
        TranslateActivated, TranslateDeactivated, VoiceSearch
    }

    public enum AppEvent {
        DailyGiftSend, DailyGift2x, MmsSent, LauncherSmsSent
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older devices get 0 and their PendingIntents keep
     * the old mutable default.
     */
    public static final int flagImmutable = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    /**
     * FLAG_MUTABLE exists from API 31; below it, 0 is enough because PendingIntents there are
     * mutable by default.
     */
    public static final int flagMutable = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
    public static final int pendingIntentFlag = flagImmutable;
    /**
     * updatePersistentNotification posts and cancels with this same id, so both act on one
     * notification.
     */
    private static final int PERSISTENT_NOTIFICATION_ID = 9;
    /** One string a day, for the once-a-day checks. */
    public static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /** File names and backup dates. */
    public static final SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /** The static helpers under the name Java and Kotlin callers use: {@code App.Companion.x(...)}. */
    public static final class Companion {
        /**
         * This is the same formatter object as App.fileDateFormat, so both names share one
         * instance.
         */
        public static final SimpleDateFormat fileDateFormat = App.fileDateFormat;

        /**
         * Each method forwards to the static method of the same name on App and adds nothing.
         */
        public static App getApp(Context context) { return App.getApp(context); }
        public static void logDebug(String tag, String message) { App.logDebug(tag, message); }
        public static void log(String tag, String message) { App.log(tag, message); }
        public static void logError(String tag, Throwable throwable) { App.logError(tag, throwable); }
        public static void logException(String tag, Throwable throwable) { App.logException(tag, throwable); }
        public static void logEvent(Context context, AnalyticsEvent event, String... keyValues) { App.logEvent(context, event, keyValues); }
        public static void logEvent(Context context, Event event) { App.logEvent(context, event); }
    }

    /**
     * Both fields hold the same instance, and its methods are static, so calls through either
     * field reach the same code.
     */
    public static final Companion Companion = new Companion();
    public static final Companion companion = Companion;

    /**
     * Set at the start of onCreate, before anything that reads it; getPrefs returns it as is.
     */
    private AppPreferences prefs;
    /**
     * Apart from notifications, these are built on first use by their synchronized getters; null
     * means not built yet, or dropped so the next call rebuilds it.
     */
    private ConversationContactCache conversationContactCache;
    private StickerManager stickerManager;
    private com.soltetix.messenger.secretchat.SecretChat secretChat;
    private AirMsgManager airMsg;
    private EmojiHelper emojiHelper;
    private Games games;
    private app.achievement.Gamification gamification;
    private final Notifications notifications = new Notifications();
    private com.soltetix.messenger.telegram.Telegram telegram;

    /** Ads; null shows no ad and runs each ad callback at once. */
    public app.ui2.AdManager backgroundHelper;
    /**
     * ForegroundTracker raises it on each resume, and isInForeground treats any value above 0 as
     * being in front.
     */
    public int foregroundActivityCount;
    /** The started activity in front, or null; set and cleared by whoever tracks the foreground. */
    public Activity foregroundActivity;
    public long lockSuspendedUntil;
    public boolean backgroundLoading;
    /** How long each start-up step took, shown from the profile screen. */
    public final StringBuilder startupProfiler = new StringBuilder();
    /** Gets the outcome of each purchase flow; the screen that starts a flow sets it first. */
    public Function2<BillingResult, List<Purchase>, Unit> purchaseCallback;
    /**
     * withBillingClient builds it once and keeps it for later calls, whether or not it is
     * connected.
     */
    private BillingClient billingClient;

    /**
     * Works from any Context, because each one's application context is this single App instance.
     */
    public static App getApp(Context context) {
        return (App) context.getApplicationContext();
    }

    public static App get(Context context) {
        return getApp(context);
    }

    /**
     * String.valueOf turns a null message into "null", because the Log methods throw on a null
     * message.
     */
    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        Log.e(tag, "exception", throwable);
    }

    /** Key/value pairs follow the event: {@code logEvent(ctx, event, "key", "value")}. */
    public static void logEvent(Context context, AnalyticsEvent event, String... keyValues) {
        // Pairs are read two at a time from the start, and with an odd count the last key is
        // dropped: ("a","1","b") logs only a=1. The result is written only to logcat.
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        Log.d("Event", event.name() + " " + bundle);
    }

    public static void logEvent(Context context, Event event) {
        // The context is passed on, but the log line holds only the constant's name.
        logEventWithParams(context, event.name());
    }

    public static void logEvent(String tag, String message) {
        logDebug(tag, message);
    }

    public static void logEventWithParams(Context context, String name) {
        Log.d("Event", name);
    }

    @Override
    public void onCreate() {
        long start = System.currentTimeMillis();
        super.onCreate();
        // packageName + "_preferences" in private mode is the file that PreferenceManager's
        // default preferences use, so code reading the defaults sees the same settings.
        prefs = new AppPreferences(this, getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE));
        int nightMode = prefs.getNightMode();
        // A stored 0 forces dark, 1 forces light, and any other value follows the system; it is
        // set before any activity is created, so each activity starts in that mode.
        AppCompatDelegate.setDefaultNightMode(nightMode == 0 ? AppCompatDelegate.MODE_NIGHT_YES
                : nightMode == 1 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The channels come first because on API 26 and up the persistent notification posted
        // below, and any later notification, needs its channel to exist.
        createNotificationChannels();
        backgroundHelper = new app.ui2.AdManager(this);
        // The owned purchases are checked with the purchase server; a valid one moves premiumExpires on.
        com.soltetix.messenger.premium.PremiumActivity.initBilling(this);
        // Registered in onCreate so that it also sees the very first activity resume.
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        // The achievements count what the app's local broadcasts report.
        IntentFilter achievementActions = new IntentFilter();
        // Each name becomes an action with the package's ACTION_ prefix; a local broadcast reaches
        // the receiver only if its action is in this list.
        for (String action : new String[]{"SMS_SENT", "MMS_SENT", "SMS_RECEIVED", "MMS_RECEIVED", "INVITATION_SENT", "APP_OPENED", "SIGNED_IN", "MAINACTIVITY_STARTED"}) {
            achievementActions.addAction("com.soltetix.messenger.ACTION_" + action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(new app.achievement.AchievementReceiver(), achievementActions);
        // This step needs prefs and the "persistent" channel from the steps above.
        updatePersistentNotification();
        LocalNotificationReceiver.Companion.scheduleReminders(this);
        // Emoji loading runs on its own thread so that it does not hold up start-up;
        // getEmojiHelper creates the helper here if nothing has created it yet.
        new app.emoji.EmojiLoaderThread(getEmojiHelper()).start();
        startupProfiler.append("App.onCreate: ").append(System.currentTimeMillis() - start).append(" ms\n");
    }

    /** While the preference is on, an ongoing notification on the "persistent" channel opens the app. */
    public void updatePersistentNotification() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // With the preference off, any earlier notification with this id is removed and nothing is
        // posted.
        if (!prefs.isPersistentNotification()) {
            manager.cancel(PERSISTENT_NOTIFICATION_ID);
            return;
        }
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with request code 0 and replaces its
        // extras; tapping the notification opens SplashActivity.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | flagImmutable);
        // Ongoing stops the user from swiping it away, and minimum priority keeps it low in the
        // shade on devices without channels.
        manager.notify(PERSISTENT_NOTIFICATION_ID, new NotificationCompat.Builder(this, "persistent")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_persistent_text))
                .setContentIntent(open)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build());
    }

    /**
     * Counts the resumed activities: each resume counts up at once, each pause counts down a moment later
     * (LifecycleRunnable kind 0), so that moving between the app's own screens keeps it in the foreground.
     */
    private final class ForegroundTracker implements ActivityLifecycleCallbacks {
        /**
         * Bound to the main looper, so the delayed runnable runs on the UI thread, as the
         * lifecycle callbacks do.
         */
        private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());

        @Override public void onActivityResumed(Activity activity) {
            foregroundActivity = activity;
            // On the step from background to foreground a set lock asks for its code.
            if (foregroundActivityCount++ == 0) {
                // The post-increment means the check sees the old value, so only a resume at count
                // 0 (going to 1) asks to unlock and sends ACTION_APP_OPENED, which onCreate
                // registered for the achievements.
                com.soltetix.messenger.lock.PasswordActivity.Companion.requestUnlockIfNeeded(activity);
                LocalBroadcastManager.getInstance(App.this).sendBroadcast(new Intent("com.soltetix.messenger.ACTION_APP_OPENED"));
            }
        }

        @Override public void onActivityPaused(Activity activity) {
            // The reference is cleared only if the pausing activity is the one recorded, so a
            // newer activity set by a resume is kept.
            if (foregroundActivity == activity) foregroundActivity = null;
            // A new runnable is posted on every pause, so each pause is matched by its own delayed
            // run.
            handler.postDelayed(new app.ui3.LifecycleRunnable(App.this, 0), 1000);
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }

    private void createNotificationChannels() {
        // The three channels below get fixed ids that notification builders must name, as
        // updatePersistentNotification does with "persistent".
        NotificationService.Companion.createSmsNotificationChannel(this, null);
        // Low importance makes the persistent notification silent.
        NotificationService.Companion.createNotificationChannel(this, "persistent", getString(R.string.notification_persistent_channelName),
                R.string.notification_persistent_channelDescription, NotificationManager.IMPORTANCE_LOW, null);
        NotificationService.Companion.createNotificationChannel(this, "reminder", getString(R.string.notification_reminder_channelName),
                R.string.notification_reminder_channelDescription, NotificationManager.IMPORTANCE_DEFAULT, null);
        NotificationService.Companion.createNotificationChannel(this, "notification", getString(R.string.notification_notification_channelName),
                R.string.notification_notification_channelDescription, NotificationManager.IMPORTANCE_DEFAULT, null);
    }

    public AppPreferences getPrefs() {
        return prefs;
    }

    public synchronized ConversationContactCache getConversationContactCache() {
        // Synchronized so that two threads asking at once get the same cache; after
        // reloadConversationContacts, the next call builds a new one.
        if (conversationContactCache == null) conversationContactCache = new ConversationContactCache(this, prefs);
        return conversationContactCache;
    }

    /** Drops the cached contacts so that the next lookups read the contacts provider again. */
    public synchronized void reloadConversationContacts() {
        prefs.setConversationContactCacheReloaded(0);
        conversationContactCache = null;
    }

    public synchronized StickerManager getStickerManager() {
        if (stickerManager == null) stickerManager = new StickerManager(this);
        return stickerManager;
    }

    public synchronized com.soltetix.messenger.secretchat.SecretChat getSecretChat() {
        if (secretChat == null) secretChat = new com.soltetix.messenger.secretchat.SecretChat(this);
        return secretChat;
    }

    public com.google.firebase.remoteconfig.FirebaseRemoteConfig getRemoteConfig() {
        // Not cached here: the library returns its default instance on each call.
        return com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
    }

    public synchronized AirMsgManager getAirMsg() {
        if (airMsg == null) airMsg = new AirMsgManager(this);
        return airMsg;
    }

    /** True while some activity of the app is started. */
    public boolean isInForeground() {
        return foregroundActivityCount > 0;
    }

    public synchronized EmojiHelper getEmojiHelper() {
        if (emojiHelper == null) emojiHelper = new EmojiHelper(this);
        return emojiHelper;
    }

    public synchronized app.achievement.Gamification getGamification() {
        if (gamification == null) gamification = new app.achievement.Gamification(this);
        return gamification;
    }

    public synchronized Games getGames() {
        if (games == null) games = new Games(this);
        return games;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public synchronized com.soltetix.messenger.telegram.Telegram getTelegram() {
        if (telegram == null) telegram = new com.soltetix.messenger.telegram.Telegram();
        return telegram;
    }

    /** Closes the Telegram client so that the next getTelegram() opens a fresh one. */
    public synchronized void refreshTelegram() {
        if (telegram != null) telegram.close();
        telegram = null;
    }

    /** The message notifications that the app posts: one a thread, tagged with the thread id. */
    public final class Notifications {
        /**
         * A notification is cancelled by tag and id together: thread 42 is cancelled as tag "42"
         * with id 1, so only notifications posted that way match. The message id is removed from
         * the stored list first.
         */
        public void cancel(long threadId, long messageId) {
            prefs.removeNotificationMessageId(messageId);
            NotificationManagerCompat.from(App.this).cancel(String.valueOf(threadId), 1);
        }
    }

    public List<SubscriptionInfo> getSubscriptions() {
        // The subscription manager exists only from API 22; older devices and any failure get an
        // empty list.
        if (Build.VERSION.SDK_INT >= 22) {
            try {
                SubscriptionManager manager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                List<SubscriptionInfo> list = manager != null ? manager.getActiveSubscriptionInfoList() : null;
                if (list != null) return list;
            } catch (SecurityException e) {
                logError("App", e);
            }
        }
        // Collections.emptyList is immutable, so callers must not add to the result.
        return Collections.emptyList();
    }

    public boolean isDefaultSmsApp() {
        // The platform returns null when no default is set, and equals(null) is then false.
        return getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this));
    }

    public void requestDefaultSmsApp(Activity activity, int requestCode) {
        Intent intent;
        // On API 29 and up the app asks RoleManager for the SMS role; older versions use the
        // change-default screen with this package named. Either way the answer comes to the
        // activity's onActivityResult under requestCode.
        if (Build.VERSION.SDK_INT >= 29) {
            intent = ((RoleManager) getSystemService(Context.ROLE_SERVICE)).createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                    .putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public List<String> getSmsPermissions() {
        // Each call returns a new mutable list, which getRequiredPermissions relies on when it
        // appends to it.
        List<String> list = new ArrayList<>();
        Collections.addAll(list, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.RECEIVE_MMS, Manifest.permission.READ_PHONE_STATE);
        return list;
    }

    public List<String> getContactsPermissions() {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        return list;
    }

    /**
     * Not part of getRequiredPermissions, so hasRequiredPermissions does not check it.
     */
    public List<String> getCallPermissions() {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.CALL_PHONE);
        return list;
    }

    public List<String> getRequiredPermissions() {
        // Seven permissions in all: the five SMS and phone ones plus the two contacts ones.
        List<String> list = getSmsPermissions();
        list.addAll(getContactsPermissions());
        return list;
    }

    public boolean hasRequiredPermissions() {
        // Returns at the first permission that is not granted; true needs all seven to be granted.
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as not connected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Leaves the app from a lock screen: the whole task goes, not just the top activity. */
    public void exitApp(Activity activity) {
        // finishAffinity closes this activity and every activity below it in the task that has the
        // same affinity.
        activity.finishAffinity();
    }

    /** Runs the action with a connected billing client, or with null when billing can't be reached. */
    public void withBillingClient(Function1<BillingClient, Unit> action) {
        // The client is built once, and its listener passes each purchase update to whatever
        // purchaseCallback is set at that moment, with an empty list in place of null.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this).setListener((result, purchases) -> {
                if (purchaseCallback != null) {
                    purchaseCallback.invoke(result, purchases != null ? purchases : Collections.<Purchase>emptyList());
                }
            }).enablePendingPurchases().build();
        }
        // A ready client runs the action at once on the calling thread; otherwise the action waits
        // for the connection result.
        if (billingClient.isReady()) {
            action.invoke(billingClient);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Any response other than OK gives the action null, so each action must handle a
                // null client.
                action.invoke(result.getResponseCode() == BillingClient.BillingResponseCode.OK ? billingClient : null);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** The main screen's banner was closed (kind 1, its close button): its prompt counts as seen, so it stays hidden. */
    public void handleBannerClick(Activity activity, int kind) {
        prefs.setFeatureSeen("notificationSettings");
    }

    /** A push or a new push token (FirebaseMessagingService): with Telegram on, its client is opened afresh to fetch what is new. */
    public void handlePush() {
        logDebug("App.handlePush", "Push received");
        if (prefs.isTelegramOn()) {
            // refreshTelegram must run first: it closes the client and sets it to null, so
            // getTelegram builds a new one instead of returning the old one.
            refreshTelegram();
            getTelegram();
        }
    }

    /**
     * triggerAtMillis is wall-clock time in ms, as RTC_WAKEUP expects; for example,
     * System.currentTimeMillis() + 60_000 fires one minute later, and the alarm wakes the device.
     */
    public void setExactAlarm(long triggerAtMillis, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            // setExactAndAllowWhileIdle fires even in Doze, which came with API 23; before that,
            // setExact is enough.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }
}
