/*
 * Checks purchases with a remote receipt server off the main thread and reports the latest expiry
 * time found to a callback on the main thread. Each argument may be a Purchase or a
 * PurchaseHistoryRecord. Its first sku and its token go into a GET request, the JSON reply is
 * parsed as a PremiumResponse, and the largest non-zero expires value is kept. Failures are logged
 * per purchase and don't stop the loop, so the result is 0 when nothing validated.
 */
package app.premium

import android.os.AsyncTask
import http.HttpRequest
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.gson.Gson
import com.soltetix.messenger.App
import java.io.IOException
import java.io.InputStreamReader
import java.util.Date

class ValidatePurchasesTask(
    private val appId: String,
    private val callback: (Long) -> Unit
) : AsyncTask<Any?, Unit, Long>() {
    override fun doInBackground(vararg params: Any?): Long {
        var result = 0L
        // Arguments of any other type, or with no sku or no token, are skipped.
        params.forEach { purchase ->
            var sku: String? = null
            if (purchase is Purchase) {
                sku = purchase.skus.firstOrNull()
            }
            if (purchase is PurchaseHistoryRecord) {
                sku = purchase.skus.firstOrNull()
            }
            if (sku != null) {
                var token: String? = null
                if (purchase is Purchase) {
                    token = purchase.purchaseToken
                }
                if (purchase is PurchaseHistoryRecord) {
                    token = purchase.purchaseToken
                }
                if (token != null) {
                    try {
                        App.log("PremiumActivity.validatePurchases", "IAB Validating $sku")
                        val request = HttpRequest(url, "GET")
                        request.params["checkReceipt"] = ""
                        request.params["app"] = this.appId
                        request.params["sku"] = sku
                        request.params["token"] = token
                        request.execute()
                        val stream = request.inputStream
                        // The stream is closed whether or not parsing succeeds, and errors from
                        // closing it are ignored.
                        val response = try {
                            Gson().fromJson(
                                InputStreamReader(stream),
                                PremiumResponse::class.java
                            )
                        } finally {
                            try {
                                stream?.close()
                            } catch (ignored: IOException) {
                            }
                        }
                        if (response.expires != 0L) {
                            App.log(
                                "PremiumActivity.validatePurchases",
                                "IAB $sku expires ${Date(response.expires)}"
                            )
                            // Keeps the maximum: replies of 100, then 250, then 0 give 250.
                            if (response.expires > result) {
                                result = response.expires
                            }
                        } else {
                            App.log(
                                "PremiumActivity.validatePurchases",
                                "IAB $sku failed $response"
                            )
                        }
                    } catch (ex: Exception) {
                        App.log("PremiumActivity.validatePurchases", "IAB $sku failed $ex")
                    }
                }
            }
        }
        return result
    }

    override fun onPostExecute(result: Long) {
        // Runs on the main thread with the maximum expiry, or 0.
        this.callback(result)
    }

    companion object {
        /** Where purchases are checked; the purchase's app, sku and token go in the query. */
        @JvmField
        var url = "https://purchases.example/inapp/"
    }
}
