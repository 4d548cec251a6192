/*
 * Serves two roles: a Lottie color callback for the air-message screen and a SKU details listener
 * for the coin purchase screen. Which role works depends on the activity passed in, since each
 * method casts the stored activity to its own type. When the billing query succeeds, each known
 * coin pack is attached as a tag to its tile and its price is shown. ActionClickListener later
 * reads that tag to launch the purchase.
 */
package app.wifidirect;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soltetix.messenger.airmsg.AirMsgActivity;
import com.soltetix.messenger.premium.CoinsPurchaseActivity;

import java.util.List;

import app.ui3.BaseAdActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import messenger.messenger.messenger.messenger.R;

public final class CoinsPurchaseCallbacks implements SimpleLottieValueCallback<ColorFilter>, SkuDetailsResponseListener {

    public final Object activity;

    public CoinsPurchaseCallbacks(BaseAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
        AirMsgActivity activity = (AirMsgActivity) this.activity;
        int i = AirMsgActivity.DEFAULT_INDEX;
        return new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.white_transparent),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List list) {
        AppCompatActivity activity = (CoinsPurchaseActivity) this.activity;
        // Response code 0 is the billing library's OK code. Any other code, or a null list, leaves
        // the tiles untagged and without prices.
        if (result.getResponseCode() == 0 && list != null) {
            // Attach each coin pack to its tile and show its price
            for (SkuDetails details : (List<SkuDetails>) list) {
                String sku = details.getSku();
                int hashCode = sku.hashCode();
                // Each branch checks the SKU's hash code first and then confirms with equals. Only
                // the three exact coin SKUs are matched, and any other SKU in the list is ignored.
                if (hashCode != -1945835374) {
                    if (hashCode != -616958158) {
                        if (hashCode == -616958065 && sku.equals("messenger.messenger.messenger.messenger.coins.4k")) {
                            ((LinearLayout) activity.findViewById(R.id.layout_4k)).setTag(details);
                            ((TextView) activity.findViewById(R.id.textView_4k)).setText(details.getPrice());
                        }
                    } else if (sku.equals("messenger.messenger.messenger.messenger.coins.1k")) {
                        ((LinearLayout) activity.findViewById(R.id.layout_1k)).setTag(details);
                        ((TextView) activity.findViewById(R.id.textView_1k)).setText(details.getPrice());
                    }
                } else if (sku.equals("messenger.messenger.messenger.messenger.coins.12k")) {
                    ((LinearLayout) activity.findViewById(R.id.layout_12k)).setTag(details);
                    ((TextView) activity.findViewById(R.id.textView_12k)).setText(details.getPrice());
                }
            }
        }
    }
}
