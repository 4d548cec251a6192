/*
 * Lists each SIM subscription as a tinted icon with a switch, plus a final row for always asking
 * which SIM to use. Every row uses the same switch layout. A SIM's switch is checked when the
 * saved subscriptionId matches that SIM's id, and the last row's switch is checked when it is -1.
 * Changes go through SubscriptionCheckListener or ResetSubscriptionCheckListener, which both
 * receive this adapter.
 */
package app.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.telephony.SubscriptionInfo
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui3.AppPreferences
import com.soltetix.messenger.main.SettingsSimActivity
import messenger.messenger.messenger.messenger.R

class SimCardAdapter(
    private val subscriptions: List<SubscriptionInfo>,
    private val activity: SettingsSimActivity,
    private val settings: AppPreferences,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The extra row is the always-ask option, so an empty subscription list still shows one row.
     */
    override fun getItemCount() = this.subscriptions.size + 1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // There is a single view type: both kinds of row are built from listitem_switch and differ
        // only in how they are bound.
        return EmptyViewHolder(
            this.activity.layoutInflater.inflate(R.layout.listitem_switch, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (position < this.subscriptions.size) {
            val subscription = this.subscriptions[position]
            val icon = holder.itemView.findViewById<ImageView>(R.id.icon)
            // The drawable name cycles through ic_sim_1 to ic_sim_5. For example, position 6 gives 6
            // % 5 + 1 = 2, so ic_sim_2.
            icon.setImageResource(icon.resources.getIdentifier(
                "ic_sim_${position % 5 + 1}",
                "drawable",
                this.activity.packageName
            ))
            icon.setColorFilter(PorterDuffColorFilter(subscription.iconTint, PorterDuff.Mode.SRC_ATOP))
            val switch = holder.itemView.findViewById<SwitchCompat>(R.id.switch_)
            switch.text = subscription.displayName
            // The old listener is removed before isChecked is set, so a recycled row's previous
            // listener doesn't fire for this programmatic change.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = this.settings.subscriptionId == subscription.subscriptionId
            switch.setOnCheckedChangeListener(SubscriptionCheckListener(
                this.settings,
                subscription,
                switch,
                this
            ))
        } else {
            // Last row: always ask which SIM to use
            holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_sim)
            val switch = holder.itemView.findViewById<SwitchCompat>(R.id.switch_)
            switch.text = this.activity.getString(R.string.settings_sim_alwaysAsk)
            switch.setOnCheckedChangeListener(null)
            // The always-ask row treats -1 as its stored id.
            switch.isChecked = this.settings.subscriptionId == -1
            switch.setOnCheckedChangeListener(ResetSubscriptionCheckListener(
                this.settings,
                switch,
                this
            ))
        }
    }
}
