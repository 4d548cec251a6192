/*
 * Application class for the launcher build. At startup it resolves the configured package names to
 * installed apps, registers the chat screen and a navigation header, and seeds a first-run
 * timestamp. It also keeps a per-app active flag that the share dialog and the settings list both
 * read and write.
 */
package com.soltetix.messenger.launcher

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.soltetix.messenger.AppLog
import messenger.messenger.messenger.messenger.R

class LauncherApp : AppLog()
{
    companion object
    {
        fun get(context: Context) = context.applicationContext as LauncherApp
    }


    /**
     * Filled once in onCreate, in the order of the launcher_apps array and keyed by package name;
     * packages that are not installed are left out.
     */
    val appInfos = LinkedHashMap<String,ApplicationInfo>()

    fun isLauncherAppActive(packageName: String): Boolean = appComponent().settings()
                                    .getBoolean("launcherAppActive_" + packageName, true)

    /**
     * Only the inactive state is stored: turning an app back on removes the key, so the default of
     * true applies again.
     */
    fun setLauncherAppActive(packageName: String, active: Boolean)
    {
        appComponent().settings()
		   .edit()
		   .run {
			   if (active) remove("launcherAppActive_" + packageName)
			   else putBoolean("launcherAppActive_" + packageName, false)
		   }
		   .apply()
    }


    override fun onCreate()
    {
        super.onCreate()


        val appArray = resources.getStringArray(R.array.launcher_apps)
        for (packageName in appArray)
            try
            {
                val appInfo = packageManager.getApplicationInfo(packageName, 0)
                appInfos[packageName] = appInfo
            }
            catch (e: PackageManager.NameNotFoundException)
            { }


        registerActivity(LauncherChatActivity::class.java)
        navItems.add(navItems.size - 1, LauncherHeader())

        getSharedPreferences("launcher", Context.MODE_PRIVATE)
        .apply {
            // Written only on the first start; later starts keep the stored time.
            if (!contains("LastClearStats"))
                edit().putLong("LastClearStats", System.currentTimeMillis()).apply()
        }
    }
}
