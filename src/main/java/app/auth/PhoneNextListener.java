/*
 * Turns a click on the phone screen's next button into a phone-number login request. It reads the
 * typed number and the spinner-selected country, maps the country through the region-code map to a
 * calling code, and parses the number against that region. Only a number the library judges valid
 * is sent, in E.164 form. Invalid or unparsable input leaves the screen unchanged.
 */
package app.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.soltetix.messenger.telegram.PhoneInputActivity;

import java.util.List;
import java.util.Map;

import messenger.messenger.messenger.messenger.R;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * PhoneNextListener — region-checked phone submit.
 */

public final class PhoneNextListener implements View.OnClickListener {

    public final PhoneInputActivity activity;
    public final Map regionCodeMap;
    
    public final PhoneNumberUtil phoneUtil;
    public final List countries;

    /**
     * All four collaborators are fixed at construction, and the countries list must be in the same
     * order as the spinner's items.
     */
    public PhoneNextListener(PhoneNumberUtil phoneUtil, PhoneInputActivity activity, Map regionCodeMap, List countries) {
        this.phoneUtil = phoneUtil;
        this.activity = activity;
        this.regionCodeMap = regionCodeMap;
        this.countries = countries;
    }

    @Override
    public final void onClick(View view) {
        
        PhoneNumberUtil phoneUtil = this.phoneUtil;
        PhoneInputActivity activity = this.activity;
        Map regionCodeMap = this.regionCodeMap;
        List countries = this.countries;
        
        Phonenumber.PhoneNumber parsed = null;
        // Any failure here leaves parsed null and the click is ignored. Examples are an index of
        // -1 when nothing is selected, an unmapped country or a parse error.
        try {
            String raw = ((EditText) activity.findViewById(R.id.editText_number)).getText().toString();
            Object code = countries.get(((Spinner) activity.findViewById(R.id.spinner_region)).getSelectedItemPosition());
            Integer regionCode = (Integer) regionCodeMap.get(code);
            // A country missing from the map falls back to calling code 0.
            String region = phoneUtil.getRegionCodeForCountryCode(regionCode == null ? 0 : regionCode);
            parsed = phoneUtil.parse(raw, region);
        } catch (Exception ignored) {}

        // The button is hidden and the progress bar shown only once a valid number is about to be
        // sent.
        if (parsed != null && phoneUtil.isValidNumber(parsed)) {
            ((Button) activity.findViewById(R.id.button_next)).setVisibility(/*INVISIBLE*/ 0x4);
            ((ProgressBar) activity.findViewById(R.id.progressBar)).setVisibility(/*VISIBLE*/ 0);
            String phone = phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
            // No result handler is passed, so this listener never sees the reply.
            activity.getApp().getTelegram().send(new TdApi.SetAuthenticationPhoneNumber(phone, null), null);
        }
    }

}
