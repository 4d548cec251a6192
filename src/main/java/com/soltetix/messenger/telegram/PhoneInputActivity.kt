/*
 * Builds the country picker for the phone-number step. Every region known to libphonenumber
 * becomes a label such as "Germany (+49)" mapped to its calling code, the labels are sorted, and
 * the SIM's country is preselected when it matches. Picking a label fills the calling-code field
 * and shows an example national number as the hint. The same label list and map are handed to the
 * Next button's listener.
 */
package com.soltetix.messenger.telegram

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import auth.BaseAuthActivity
import app.auth.PhoneNextListener
import com.google.i18n.phonenumbers.PhoneNumberUtil
import messenger.messenger.messenger.messenger.R
import java.util.Collections
import java.util.Locale

class PhoneInputActivity : BaseAuthActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_telegram_phoneinput)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        val regionNames = ArrayList<String>()
        val regionCodes = LinkedHashMap<String, Int>()
        // The SIM country ISO is compared ignoring case, so a lowercase "de" matches the region
        // code "DE".
        val simCountryIso = (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso
        var defaultRegion: String? = null
        for (regionCode in phoneNumberUtil.supportedRegions) {
            val countryCode = phoneNumberUtil.getCountryCodeForRegion(regionCode)
            val regionName = Locale("", regionCode).displayCountry + " (+" + countryCode + ")"
            // Labels are deduplicated, and each label added to the list also gets a map entry, so
            // lookups by label below always find a code.
            if (!regionNames.contains(regionName)) {
                regionNames.add(regionName)
                regionCodes[regionName] = countryCode
            }
            // The first matching region wins; the label rather than an index is kept because the
            // list is sorted afterwards.
            if (defaultRegion == null && regionCode.equals(simCountryIso, ignoreCase = true)) {
                defaultRegion = regionName
            }
        }
        if (regionNames.size > 1) {
            Collections.sort(regionNames)
        }
        findViewById<Spinner>(R.id.spinner_region).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, regionNames).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        findViewById<Spinner>(R.id.spinner_region).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                findViewById<EditText>(R.id.editText_regionCode).setText("+" + regionCodes[regionNames[position]])
                findViewById<EditText>(R.id.editText_number).hint =
                    phoneNumberUtil.formatNationalNumberWithCarrierCode(
                        phoneNumberUtil.getExampleNumber(
                            phoneNumberUtil.getRegionCodeForCountryCode(
                                regionCodes[regionNames[position]] ?: 0)
                        ), "")
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        if (defaultRegion != null) {
            // indexOf runs after sorting, so the selection matches the label's final position.
            findViewById<Spinner>(R.id.spinner_region).setSelection(regionNames.indexOf(defaultRegion))
        }
        findViewById<EditText>(R.id.editText_number).post { findViewById<EditText>(R.id.editText_number).requestFocus() }
        findViewById<Button>(R.id.button_next).setOnClickListener(PhoneNextListener(phoneNumberUtil, this, regionCodes, regionNames))
    }
}
