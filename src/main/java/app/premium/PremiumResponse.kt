/*
 * Holds the purchase-check server's JSON reply, filled by Gson through the serialized names, with
 * value equality over all three fields.
 */
package app.premium

import com.google.gson.annotations.SerializedName

class PremiumResponse {
    @SerializedName("error")
    var error: String? = null
    @SerializedName("msg")
    var message: String? = null
    @SerializedName("expires")
    var expires = 0L

    /**
     * Lists only the fields that are set: error "bad" with expires 0 gives "error=bad", and an
     * all-empty response gives an empty string.
     */
    override fun toString(): String {
        var result = ""
        if (this.error != null) {
            result += "error=${this.error} "
        }
        if (this.message != null) {
            result += "msg=${this.message} "
        }
        if (this.expires != 0L) {
            result += "expires=${this.expires} "
        }
        return result.trim()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PremiumResponse) {
            return false
        }
        if (this.error != other.error) {
            return false
        }
        if (this.message != other.message) {
            return false
        }
        if (this.expires != other.expires) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = this.error?.hashCode() ?: 0
        result = result * 31 + (this.message?.hashCode() ?: 0)
        // Folds the 64-bit expires into an Int the same way Long.hashCode does.
        result = result * 31 + (this.expires xor (this.expires ushr 32)).toInt()
        return result
    }
}
