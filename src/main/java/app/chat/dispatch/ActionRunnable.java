package app.chat.dispatch;

import android.os.Handler;
import android.widget.EditText;

import app.chat.ui.DeliverTimeRunnable;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMessagesFragment;
import com.soltetix.messenger.chat.MmsDetailActivity;
import com.soltetix.messenger.telegram.CodeInputActivity;

import app.dialog.Logger2;

import messenger.messenger.messenger.messenger.R;

import errors.WebErrors;
import events.BusEvent;
import analytics.EventDispatcher;

/** Runs one of several deferred actions on the target, selected by kind. */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int loaderId;
        int action = this.kind;
        Object target = this.target;
        // Each kind casts target to its own type, so a target that does not match its kind throws
        // ClassCastException when this runs.
        switch (action) {
            case 0:
                WebViewHost webViewHost = (WebViewHost) target;
                // The timeout path fires only if the page has not finished loading by the time
                // this runs; otherwise nothing happens.
                if (!webViewHost.pageLoaded) {
                    Logger2.log("CBViewProtocol", "Webview seems to be taking more time loading the html content, so closing the view.");
                    EventDispatcher.dispatch(new BusEvent("show_timeout_error", "", webViewHost.getEventSource(), webViewHost.getEventLocation()));
                    webViewHost.callback.onError(WebErrors.WebErrorType.WEB_VIEW_PAGE_LOAD_TIMEOUT);
                    return;
                }
                return;
            case 1:
                ChatActivity chatActivity = (ChatActivity) target;
                loaderId = ChatActivity.NO_INDEX;
                // The extra defaults to -1 when the intent does not carry it.
                long longExtra = chatActivity.getIntent().getLongExtra("com.soltetix.messenger.chat.EXTRA_STICKER_SET_ID", -1);
                chatActivity.setInputMode(3);
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one.
                new Handler().postDelayed(new DeliverTimeRunnable(chatActivity, longExtra), 100);
                return;
            case 2:
                ChatMessagesFragment chatMessagesFragment = (ChatMessagesFragment) target;
                int fragmentLoaderId = ChatMessagesFragment.loaderId;
                chatMessagesFragment.scheduleScrollToBottom(0);
                return;
            case 3:
                MmsDetailActivity mmsDetailActivity = (MmsDetailActivity) target;
                loaderId = MmsDetailActivity.DEFAULT_VALUE;
                mmsDetailActivity.updatePlaybackProgress();
                return;
            // Every kind outside 0 to 3, including negative values, lands here.
            default:
                CodeInputActivity codeInputActivity = (CodeInputActivity) target;
                int codeLength = CodeInputActivity.defaultCodeLength;
                ((EditText) codeInputActivity.findViewById(R.id.editText_code)).requestFocus();
                return;
        }
    }
}
