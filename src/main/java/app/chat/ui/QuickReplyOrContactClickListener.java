/*
 * Two handlers chosen by kind, with the target stored as a BaseAdActivity and cast back. Kind 0
 * hides the quick reply view and its close button in ChatActivity. Any other kind builds an insert
 * intent for a new contact from the vCard shown in MmsContactActivity, prefilling a name and up to
 * three phone numbers and three e-mails, then starts it and finishes the activity.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import app.ui3.BaseAdActivity;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.MmsContactActivity;
import com.soltetix.messenger.utils.QuickReplyView;

import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

import java.util.List;

import kotlin.collections.CollectionsKt;
import messenger.messenger.messenger.messenger.R;

public final class QuickReplyOrContactClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * Only the BaseAdActivity type is checked here. The concrete subclass must match kind, or the
     * cast in onClick fails.
     */
    public QuickReplyOrContactClickListener(BaseAdActivity baseAdActivity, int i) {
        this.kind = i;
        this.target = baseAdActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ChatActivity chatActivity = (ChatActivity) this.target;
                ((QuickReplyView) chatActivity.findViewById(R.id.quickReply)).setVisibility(View.GONE);
                ((ImageButton) chatActivity.findViewById(R.id.button_closeQuickReply)).setVisibility(View.GONE);
                return;
            }
            default: {
                MmsContactActivity contactActivity = (MmsContactActivity) this.target;
                // Copy up to three phone numbers and e-mails of the vCard into a new contact
                Intent putExtra = new Intent("android.intent.action.INSERT").setType("vnd.android.cursor.dir/contact").putExtra("name", contactActivity.vcard.getFormattedName() == null ? null : contactActivity.vcard.getFormattedName().getValue());
                List<Telephone> telephoneNumbers = contactActivity.vcard.getTelephoneNumbers();
                // Numbers fill three fixed slots: primary, secondary and tertiary. A vCard with
                // four numbers fills all three, and the fourth is dropped. With one number, only
                // "phone" and "phone_type" are set.
                if (telephoneNumbers.size() >= 1) {
                    putExtra.putExtra("phone", telephoneNumbers.get(0).getText());
                    // firstOrNull returns null for an empty type list, so the type extra becomes
                    // null instead of throwing.
                    TelephoneType telephoneType = (TelephoneType) CollectionsKt.firstOrNull(telephoneNumbers.get(0).getTypes());
                    putExtra.putExtra("phone_type", telephoneType == null ? null : telephoneType.getValue());
                }
                if (telephoneNumbers.size() >= 2) {
                    putExtra.putExtra("secondary_phone", telephoneNumbers.get(1).getText());
                    TelephoneType telephoneType2 = (TelephoneType) CollectionsKt.firstOrNull(telephoneNumbers.get(1).getTypes());
                    putExtra.putExtra("secondary_phone_type", telephoneType2 == null ? null : telephoneType2.getValue());
                }
                if (telephoneNumbers.size() >= 3) {
                    putExtra.putExtra("tertiary_phone", telephoneNumbers.get(2).getText());
                    TelephoneType telephoneType3 = (TelephoneType) CollectionsKt.firstOrNull(telephoneNumbers.get(2).getTypes());
                    putExtra.putExtra("tertiary_phone_type", telephoneType3 == null ? null : telephoneType3.getValue());
                }
                // E-mails follow the same three-slot pattern, using each entry's value as the
                // address.
                List<Email> emails = contactActivity.vcard.getEmails();
                if (emails.size() >= 1) {
                    putExtra.putExtra("email", emails.get(0).getValue());
                    EmailType emailType = (EmailType) CollectionsKt.firstOrNull(emails.get(0).getTypes());
                    putExtra.putExtra("email_type", emailType == null ? null : emailType.getValue());
                }
                if (emails.size() >= 2) {
                    putExtra.putExtra("secondary_email", emails.get(1).getValue());
                    EmailType emailType2 = (EmailType) CollectionsKt.firstOrNull(emails.get(1).getTypes());
                    putExtra.putExtra("secondary_email_type", emailType2 == null ? null : emailType2.getValue());
                }
                if (emails.size() >= 3) {
                    putExtra.putExtra("tertiary_email", emails.get(2).getValue());
                    EmailType emailType3 = (EmailType) CollectionsKt.firstOrNull(emails.get(2).getTypes());
                    putExtra.putExtra("tertiary_email_type", emailType3 != null ? emailType3.getValue() : null);
                }
                contactActivity.startActivity(putExtra);
                // Finishes right after starting the editor, so going back does not return to this
                // screen.
                contactActivity.finish();
                return;
            }
        }
    }
}
