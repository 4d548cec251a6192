/*
 * Handles two clicks chosen by kind. On a chat head, it toggles the label opposite the head's
 * saved side and shows a hint while that label is hidden. On a quick reply button, it passes the
 * button's text to the QuickReplyView's click callback.
 */
package app.ui3;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.soltetix.messenger.App;
import com.soltetix.messenger.ChatHeadService;
import com.soltetix.messenger.emoji.EmojiTextView;
import com.soltetix.messenger.utils.QuickReplyView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class QuickReplyClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object source;
    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                App app = (App) this.source;
                ChatHeadService owner = (ChatHeadService) this.target;
                Intrinsics.checkNotNullParameter(app, "$app");
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // Side 0 (head at the start edge) uses the right label, and any other side uses
                // the left one.
                TextView textView = app.getPrefs().getChatHeadX() == 0 ? owner.rightLabel : owner.leftLabel;
                if (textView != null) {
                    // 0 is VISIBLE and 8 is GONE, so each click flips the label between the two.
                    textView.setVisibility(textView.getVisibility() == 0 ? 8 : 0);
                    TextView hint = owner.hintLabel;
                    if (hint != null) {
                        // The hint always takes the opposite state: label shown means hint gone,
                        // and the reverse. When the label is null, neither changes.
                        hint.setVisibility(textView.getVisibility() == 8 ? 0 : 8);
                    }
                }

                return;
            }

            default: {
                QuickReplyView owner = (QuickReplyView) this.source;
                AppCompatTextView button = (EmojiTextView)this.target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(button, "$button");
                Function1<String, Unit> clickListener = owner.getClickListener();
                if (clickListener != null) {
                    // The text is read at click time, so the callback receives whatever the button
                    // shows at that moment.
                    String text = button.getText().toString();
                    clickListener.invoke(text);
                }
            }
        }

    }
    public QuickReplyClickListener(Object source, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }
}
