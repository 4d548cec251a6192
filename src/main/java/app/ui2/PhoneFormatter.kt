/*
 * Normalizes phone numbers with libphonenumber, using the SIM's country as the default region for
 * numbers written without a country code.
 */
package app.ui2

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.util.Locale

object PhoneFormatter {
    @JvmField
    val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    @JvmField
    var simCountry: String? = null

    @JvmStatic
    fun toE164(context: Context, phoneNumber: String): String {
        // Strings of six characters or fewer are returned as they are, without parsing.
        if (phoneNumber.length <= 6) return phoneNumber
        return try {
            // Any failure to parse or format returns the input unchanged, so callers always get a
            // string back.
            phoneUtil.format(phoneUtil.parse(phoneNumber, getSimCountry(context)?.uppercase(Locale.ROOT)), PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: Exception) {
            phoneNumber
        }
    }

    @JvmStatic
    fun toInternational(context: Context, phoneNumber: String): String {
        if (phoneNumber.length <= 6) return phoneNumber
        return try {
            phoneUtil.format(phoneUtil.parse(phoneNumber, getSimCountry(context)?.uppercase(Locale.ROOT)), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } catch (e: Exception) {
            phoneNumber
        }
    }

    @JvmStatic
    fun getSimCountry(context: Context): String? {
        // Below API 21 no region is given. The parser then accepts only numbers that carry a
        // leading + country code, and other numbers fall back to the raw input.
        return if (Build.VERSION.SDK_INT < 21) {
            null
        } else {
            // The SIM country is looked up once and cached in the shared field. Later calls reuse
            // it even if the SIM changes.
            if (simCountry == null) {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                simCountry = telephonyManager.simCountryIso
            }
            simCountry
        }
    }
}
