/*
 * Static helpers that look up the App instance and read a remote-config launcher switch. They also
 * validate phone numbers and log to logcat, Crashlytics and Analytics. Persistent log entries are
 * kept as a JSON list in the settings prefs.
 */
package com.soltetix.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import unnamed.RangeUtils;
import unnamed.RemoteConfig;

public final class AppUtils {
    /**
     * Throws ClassCastException if the application context is not an App.
     */
    public static App getApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        return (App) applicationContext;
    }

    public static boolean isCalculatorLauncher() {
        // True when remote config "messagesLauncher" matches "Calculator".
        return RemoteConfig.matches("messagesLauncher", "Calculator", false);
    }

    /**
     * With longOnly, a number must also be longer than 6 characters, so "123456" fails even when
     * it matches the pattern.
     */
    public static boolean isValidPhone(String phone, boolean longOnly) {
        return Patterns.PHONE.matcher(phone).matches() && (!longOnly || phone.length() > 6);
    }

    public static void logDebug(String namekey, String msg) {
        // Every tag gets the "xxx" prefix, so all app logs can be filtered together.
        Log.d("xxx".concat(namekey), msg);
    }

    public static void logError(String nameKey, Throwable exception) {
        Log.w("xxx".concat(nameKey), "", exception);
        try {
            // A failure while setting the locale key is ignored, so the exception is still
            // recorded.
            FirebaseCrashlytics.getInstance().setCustomKey("locale", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
        } catch (Throwable th) {
        }
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public static void logEventByName(Context context, App.AnalyticsEvent eventName, String... params) {
        // The enum constant's name becomes the event name.
        logEvent(context, eventName.name(), Arrays.copyOf(params, params.length));
    }

    /**
     * Logs an analytics event; params are consecutive key/value pairs.
     */
    public static void logEvent(Context context, String name, String... params) {
        Bundle bundle = new Bundle();
        // Walks even indices from 0 and pairs params[i] with params[i + 1]. When there are no
        // params, n is -1.
        int n = params.length - 1;
        int n2 = 0;
        int step = RangeUtils.progressionLastElement(0, n, 2);
        int n3 = n2;
        if (step >= 0) {
            while (true) {
                bundle.putString(params[n3], params[n3 + 1]);
                if (n3 == step) {
                    break;
                }
                n3 += 2;
            }
        }
        // When analytics is null, the event is dropped.
        FirebaseAnalytics analytics = getApp(context).analytics;
        if (analytics != null) {
            analytics.logEvent(name, bundle);
        }
    }

    /**
     * Appends a timestamped entry to the stored log, keeping the latest 20 entries.
     */
    public static void logPersistent(final Context context, final String str) {
        logDebug("App.logPersistent", str);
        final App appVar = getApp(context);
        final ArrayList arrayList = appVar.getSettings().getLogs();
        final StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("dd.MM. HH:mm", Locale.ROOT).format(new Date()));
        sb.append(": ");
        sb.append(str);
        arrayList.add(sb.toString());
        while (arrayList.size() > 20) {
            arrayList.remove(0);
        }
        SharedPreferences.Editor edit = appVar.getSettings().prefs.edit();
        // The whole trimmed list is rewritten as JSON under "logs".
        edit.putString("logs", new Gson().toJson(arrayList));
        edit.apply();
    }
}
