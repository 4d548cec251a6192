/*
 * Settings screen listing every known launcher app with its icon, label and a switch bound to that
 * app's active flag. The list is a snapshot of appInfos taken in onCreate, kept in launcher_apps
 * order. Each switch change is written straight through setLauncherAppActive, and the chat screen
 * picks it up the next time it builds its share targets.
 */
package com.soltetix.messenger.launcher

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltetix.messenger.BaseActivity
import com.soltetix.messenger.ViewIds
import messenger.messenger.messenger.messenger.R

class SettingsAppsActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings_apps)

        setupToolbar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val apps = LauncherApp.get(this).appInfos.values.toList()
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter =
        object : RecyclerView.Adapter<AppViewHolder>()
        {
            override fun getItemCount() = apps.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder
                   = AppViewHolder(layoutInflater.inflate(R.layout.listitem_switch, parent, false))

            override fun onBindViewHolder(holder: AppViewHolder, position: Int)
            {
                val appInfo = apps[position]
                holder.iconView.setImageDrawable(packageManager.getApplicationIcon(appInfo))
                holder.switchView.text = packageManager.getApplicationLabel(appInfo)
                // The listener is cleared before isChecked is set, so a recycled holder's previous
                // listener cannot write this row's state to a different app.
                holder.switchView.setOnCheckedChangeListener(null)
                holder.switchView.isChecked = LauncherApp.get(this@SettingsAppsActivity).isLauncherAppActive(appInfo.packageName)
                holder.switchView.setOnCheckedChangeListener { _, active ->
                    LauncherApp.get(this@SettingsAppsActivity).setLauncherAppActive(appInfo.packageName, active)
                }
            }
        }

        loadAdView(findViewById<FrameLayout>(ViewIds.adViewContainer))
    }


    /**
     * Holds the icon and switch views of one list row so binding does not look them up again.
     */
    class AppViewHolder(v : View) : RecyclerView.ViewHolder(v)
    {
        val iconView: ImageView = v.findViewById(R.id.icon)
        val switchView: Switch  = v.findViewById(R.id.switch_)
    }
}
