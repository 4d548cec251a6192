/*
 * Base class for the app's screens. onCreate sets up the system bars before super.onCreate,
 * registers back and insets handling, and finishes the screen when the install check or the
 * permission check fails. Opening a screen and pressing back both bump per-screen counters in
 * prefs, and those counters decide whether an interstitial ad comes first. The resumed flag and
 * pendingAction let work wait until the screen is next in the foreground. A lock password set in
 * prefs turns on FLAG_SECURE and briefly suspends the lock when an external activity is launched.
 */
package com.soltetix.messenger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.chat.ui.DismissDialogAction;
import app.dialog.MessageDialog;
import app.ui3.ActionClickListener;
import app.ui3.ViewHelpersKt;

import messenger.messenger.messenger.messenger.R;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.utils.NoInternetView;

import java.util.Date;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import unnamed.AdCallback;
import unnamed.AdFinishedAction;
import unnamed.BackPressMode;
import unnamed.BackPressedCallback;
import unnamed.BarStyle;
import unnamed.DarkModeDetector;
import unnamed.EdgeToEdgeApi26;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeBase;
import unnamed.EdgeToEdgeDefaults;
import unnamed.EdgeToEdgeImpl;
import unnamed.InsetsListener;
import unnamed.InterstitialListener;
import unnamed.LaunchIntentAction;
import unnamed.PendingAction;
import unnamed.RateClickListener;
import unnamed.RateDismissListener;
import unnamed.ResumeRunnable;

public abstract class BaseActivity extends AppCompatActivity {
    public static final int defaultFlags = 0;
    public boolean backAdAllowed;
    /**
     * Set by setBackAdScreen; onBackPressed only considers an interstitial while this is true.
     */
    public boolean backAdPending;
    /**
     * Forms the keys "counter<name>Back" and "intAdsFreq<name>Back". When it is null and a back ad
     * is pending, the counter check is skipped and the ad is always shown.
     */
    public String screenName;
    /**
     * True between onResume and onPause; startRewardedVideo delivers a result at once only while
     * this is true.
     */
    public boolean resumed;
    /**
     * Runs once on the next onResume and is then cleared.
     */
    public PendingAction pendingAction;
    /**
     * Final and always Normal, so getBackPressMode never returns another value.
     */
    public final BackPressMode backPressMode = BackPressMode.Normal;

    public BackPressMode getBackPressMode() {
        return backPressMode;
    }
    public ViewGroup rootView;

    /**
     * Styles a menu item's action view and returns it, or null when the item or its action view is
     * missing. Flag bit 2 drops the drawable and bit 4 drops the text, acting like default
     * arguments. An ImageButton only gets the drawable; a TextView gets bold centred text with the
     * drawable at its end.
     */
    public static View createMenuItemView(BaseActivity baseActivity, MenuItem menuItem, int drawableRes, String str, int flags) {
        View actionView;
        if ((flags & 2) != 0) {
            drawableRes = 0;
        }
        if ((flags & 4) != 0) {
            str = null;
        }
        View actionView2 = null;
        if (menuItem != null) {
            actionView = menuItem.getActionView();
        } else {
            actionView = null;
        }
        // An ImageButton with drawableRes 0 falls through to the TextView branch, fails its type
        // check there, and only gets the background and padding below.
        if ((actionView instanceof ImageButton) && drawableRes != 0) {
            ((ImageButton) actionView).setImageResource(drawableRes);
        } else {
            if (menuItem != null) {
                actionView2 = menuItem.getActionView();
            }
            if ((actionView2 instanceof TextView)) {
                TextView textView = (TextView) menuItem.getActionView();
                textView.setClickable(true);
                // The drawable padding is half of 6dp, so density 2 gives 6px.
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setCompoundDrawablePadding((int) (textView.getResources().getDisplayMetrics().density * 6.0f) / 2);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
                textView.setText(str);
            }
        }
        // Resolves the theme's borderless ripple so the action view gets touch feedback.
        TypedValue value = new TypedValue();
        baseActivity.getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, value, true);
        if (actionView != null) {
            actionView.setBackgroundResource(value.resourceId);
        }
        // 6dp in pixels, doubled for the sides. At density 3, i is 18, giving 36px left and right
        // and 18px top and bottom.
        int i = (int) (baseActivity.getResources().getDisplayMetrics().density * 6.0f);
        if (actionView != null) {
            actionView.setPadding(i * 2, i, i * 2, i);
        }
        return actionView;
    }

    /**
     * Flag bit 2 discards the bundle, which startChat then replaces with an empty one. No request
     * code is passed.
     */
    public static void openChat(BaseActivity baseActivity, String str, Bundle bundle, int flags) {
        if ((flags & 2) != 0) {
            bundle = null;
        }
        baseActivity.startChat(bundle, str, null);
    }

    /**
     * Flag bit 1 clears the screen name, so the back ad is shown without a frequency check.
     */
    public static void setBackAdScreen(BaseActivity baseActivity, String str, int flags) {
        baseActivity.screenName = (flags & 1) != 0 ? null : str;
        baseActivity.backAdPending = true;
    }

    /**
     * Only DefaultSmsAppActivity and its subclasses opt out, because isInstance also matches
     * subclasses.
     */
    public boolean shouldShowAds() {
        return !DefaultSmsAppActivity.class.isInstance(this);
    }

    /**
     * No-op hook for subclasses.
     */
    public void onAdsChanged(boolean show) {
    }

    /**
     * Shows the rate dialog at most once a day until the app has been rated.
     */
    public static void showRateDialog(final BaseActivity baseActivity) {
        AlertDialog dialog;
        // The dialog appears only when ratedApp is false and today's formatted date differs from
        // the date string stored the last time it was shown.
        if (!baseActivity.getApp().getPrefs().prefs.getBoolean("ratedApp", false) && !Intrinsics.areEqual(App.fileDateFormat.format(new Date()), baseActivity.getApp().getPrefs().prefs.getString("rateUsShownToday", null))) {
            MessageDialog infoDialog = new MessageDialog(baseActivity, R.drawable.rate, Objects.requireNonNull(baseActivity.getString(R.string.settings_rateTitle)), Objects.requireNonNull(baseActivity.getString(R.string.settings_rateDescription)));
            String string = baseActivity.getString(R.string.settings_rate);
            infoDialog.setPositiveButton(string, 0, new RateClickListener(baseActivity, (byte) 0));
            infoDialog.show(null, null);
            if ((dialog = infoDialog.getDialog()) != null) {
                dialog.setOnDismissListener(new RateDismissListener());
            }
            // Stores today's date after showing, so later calls the same day fail the check above.
            SharedPreferences.Editor edit = baseActivity.getApp().getPrefs().prefs.edit();
            edit.putString("rateUsShownToday", App.fileDateFormat.format(new Date()));
            edit.apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DarkModeDetector darkModeDetector = DarkModeDetector.INSTANCE;
        // The status bar gets zero scrims and the navigation bar gets the default light and dark
        // scrims. Both dark flags come from the same detector.
        BarStyle statusBarStyle = new BarStyle(0, 0, darkModeDetector);
        BarStyle navigationBarStyle = new BarStyle(EdgeToEdgeDefaults.lightScrim, EdgeToEdgeDefaults.darkScrim, darkModeDetector);
        View decorView = getWindow().getDecorView();
        Resources resources = decorView.getResources();
        boolean statusBarDark = (Boolean) darkModeDetector.invoke(resources);
        boolean navigationBarDark = (Boolean) darkModeDetector.invoke(decorView.getResources());
        EdgeToEdgeImpl edgeToEdge;
        // API 29 and up, API 26 to 28, and older versions each get their own implementation.
        if (Build.VERSION.SDK_INT >= 29) {
            edgeToEdge = new EdgeToEdgeApi29();
        } else if (Build.VERSION.SDK_INT >= 26) {
            edgeToEdge = new EdgeToEdgeApi26();
        } else {
            edgeToEdge = new EdgeToEdgeBase();
        }
        Window window = getWindow();
        edgeToEdge.setUp(statusBarStyle, navigationBarStyle, window, decorView, statusBarDark, navigationBarDark);
        // Runs only after the window is set up, so the bar settings are in place before the base
        // class builds the content.
        super.onCreate(savedInstanceState);
        OnBackPressedDispatcher backPressedDispatcher = getOnBackPressedDispatcher();
        BackPressedCallback onBackPressedCallback = new BackPressedCallback(this);
        backPressedDispatcher.addCallback(onBackPressedCallback);
        View contentView = findViewById(android.R.id.content);
        // Installs the insets listener on the content root so edge-to-edge content can handle
        // system bar insets.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, new InsetsListener(this, (byte) 4));
        // The screen stays open only if the install is valid and either it shows no ads or the app
        // has its required permissions. For example, a valid install on an ad screen without
        // permissions falls through to finish().
        if (ViewHelpersKt.isValidInstall(this)) {
            if (!shouldShowAds() || getApp().hasRequiredPermissions()) {
                return;
            }
        }
        App.logDebug("BaseActivity.onCreate", "Invalid package name or activity requires permissions - finishing");
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so it counts and can show back ads like the
        // back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The runnable is posted to the main looper, so it runs after onResume returns.
        new Handler(Looper.getMainLooper()).post(new ResumeRunnable(this, (byte) 12));
        // Block screenshots while a lock is set, except on the calculator lock screen itself.
        if (getApp().getPrefs().getPassword() == null || getClass().getName().equals("com.soltetix.messenger.lock.CalculatorActivity")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The field is cleared after the call, so each assigned action runs at most once.
        PendingAction pendingAction = this.pendingAction;
        if (pendingAction != null) {
            pendingAction.invoke();
        }
        this.pendingAction = null;
    }

    /**
     * Shows the no-internet layout in a translucent dialog.
     */
    public final void showNoInternetDialog() {
        View inflate =
                getLayoutInflater().inflate(R.layout.dialog_nointernet, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Translucent);
        builder.setView(inflate);
        AlertDialog show = builder.show();
        // Both a click on the root view and the NoInternetView's "clicked away" event get the
        // shown dialog.
        inflate.setOnClickListener(new ActionClickListener(show, 0));
        ((NoInternetView) inflate.findViewById(R.id.view_noInternet)).setOnClickedAway(new DismissDialogAction(show));
    }

    /**
     * Opens ChatActivity for an smsto: URI, going through the "Chat" ad counters.
     */
    public final void startChat(Bundle bundle, String address, Integer requestCode) {
        Intent intent = new Intent(this, ChatActivity.class);
        // address must be non-null, because String.concat throws NullPointerException on null.
        Uri uri = Uri.parse("smsto:".concat(address));
        if (bundle == null) {
            bundle = new Bundle();
        }
        openScreenWithAd("Chat", intent.setData(uri).putExtras(bundle), requestCode);
    }

    /**
     * Logs "<screen>1stOpen" only the first time, using the persisted flag "screenOpened<screen>".
     */
    public final void openScreenOnce(String screen) {
        String key = "screenOpened".concat(screen);
        if (!getApp().getPrefs().prefs.getBoolean(key, false)) {
            getApp().getPrefs().prefs.edit().putBoolean(key, true).apply();
            App.logEventWithParams(this, screen.concat("1stOpen"));
        }
    }

    /**
     * The launch is wrapped in an action so it can run either directly or after the ad finishes.
     */
    public final void openScreenWithAd(String screen, Intent intent, Integer requestCode) {
        LaunchIntentAction launchAction = new LaunchIntentAction(requestCode, this, intent, (byte) 3);
        // The counter is incremented before the check, so this opening already counts toward the
        // frequency.
        getApp().getPrefs().incrementCounter("counter" + screen + "Open");

        // For screen "Chat" the keys are "counterChatOpen" and "intAdsFreqChatOpen".
        if (getApp().getPrefs().isCounterDue("counter" + screen + "Open", "intAdsFreq" + screen + "Open")) {
            // false marks this as a forward transition; the launch runs through AdFinishedAction
            // once the ad is done.
            showInterstitialAd(false, new AdFinishedAction(launchAction, (byte) 2));
        } else {
            launchAction.invoke();
        }
    }

    /**
     * The completion, the transition direction and this activity are handed to the listener passed
     * to App.backgroundHelper.
     */
    public final void showInterstitialAd(boolean backTransition, AdCallback completion) {
        getApp().backgroundHelper.showInterstitialAd(this, new InterstitialListener(completion, backTransition, this, (byte) 1));
    }

    @Override
    public void onBackPressed() {
        // The back counter grows on every back press when a screen name is set, even when no back
        // ad is pending.
        if (screenName != null) {
            getApp().getPrefs().incrementCounter("counter" + screenName + "Back");
        }
        // Finishes directly when no back ad is pending, or when the screen's back counter is not
        // due. Otherwise it shows an ad with a back transition and no completion, and it does not
        // finish here.
        if (!backAdPending || (screenName != null && !getApp().getPrefs().isCounterDue("counter" + screenName + "Back", "intAdsFreq" + screenName + "Back"))) {
            finishAfterTransition();
        } else {
            showInterstitialAd(true, null);
        }
    }

    /**
     * Throws ClassCastException if the application object is not an App.
     */
    public final App getApp() {
        return (App) getApplication();
    }

    /**
     * Holds an outcome that has not yet been delivered, and the last callback given to
     * onRewardedVideoResult.
     */
    private Boolean rewardedVideoResult;
    private Function1<Boolean, Unit> rewardedVideoCallback;

    /**
     * Shows a rewarded ad. Its outcome goes to the callback last given to onRewardedVideoResult,
     * at once when this activity is still resumed, else on the next resume.
     */
    public final void startRewardedVideo() {
        // The outcome is stored first, so a callback registered later still receives it.
        getApp().backgroundHelper.showRewardedAd(this, watched -> {
            rewardedVideoResult = watched;
            if (resumed && rewardedVideoCallback != null) {
                onRewardedVideoResult(rewardedVideoCallback);
            }
            return Unit.INSTANCE;
        }, null);
    }

    /**
     * Hands a pending rewarded-ad outcome to the callback once; without one, nothing runs.
     */
    public final void onRewardedVideoResult(Function1<Boolean, Unit> callback) {
        rewardedVideoCallback = callback;
        Boolean watched = rewardedVideoResult;
        rewardedVideoResult = null;
        if (watched != null) {
            callback.invoke(watched);
        }
    }

    /**
     * Launches another app's activity, with or without a request code.
     */
    public final void startExternalActivity(Intent intent, Integer requestCode) {
        if (getApp().getPrefs().getPassword() != null) {
            // Sets App.lockSuspendedUntil to one minute (60000 ms) from now, but only when a lock
            // password is set.
            getApp().lockSuspendedUntil = System.currentTimeMillis() + 60000;
        }
        // Launch failures, for example ActivityNotFoundException, are logged and not rethrown.
        try {
            if (requestCode != null) {
                startActivityForResult(intent, requestCode.intValue());
            } else {
                startActivity(intent);
            }
        } catch (Exception e) {
            App.logError("BaseActivity.startExternalActivity", e);
        }
    }
}
