/*
 * Closes the registration screen as soon as any answer to the registration request arrives. The
 * result is not inspected, so an error closes the screen just as success does.
 */
package app.auth;

import com.soltetix.messenger.telegram.RegisterActivity;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

/**
 * RegisterResultHandler — the answer to the registration request closes the register screen.
 */

public final class RegisterResultHandler implements Client.ResultHandler {

    public final RegisterActivity activity;

    public RegisterResultHandler(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final void onResult(TdApi.Object object) {
        // runOnUiThread makes finish run on the main thread, whichever thread delivers the result.
        activity.runOnUiThread(activity::finish);
    }

}
