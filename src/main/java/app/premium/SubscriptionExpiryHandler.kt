/*
 * Logs a validated premium expiry and stores it only if it is later than the current one: a stored
 * 500 and an incoming 300 leave 500.
 */
package app.premium

import app.ui3.AppPreferences
import com.soltetix.messenger.App
import java.util.Date

class SubscriptionExpiryHandler(
    private val settings: AppPreferences
) : (Long) -> Unit {
    override fun invoke(expires: Long) {
        App.log("PremiumActivity.checkSubscriptions", "IAB Premium expires ${Date(expires)}")
        if (expires > this.settings.premiumExpires) {
            this.settings.premiumExpires = expires
        }
    }
}
