package app.auth;

import com.soltetix.messenger.App;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

/**
 * The answer to registering the device's push token: an error is logged, anything else is taken as done.
 */
public final class DeviceRegistrationHandler implements Client.ResultHandler {

    public static final DeviceRegistrationHandler handler = new DeviceRegistrationHandler();

    @Override
    public final void onResult(TdApi.Object object) {
        if (object instanceof TdApi.Error) {
            App.log("DeviceRegistrationHandler", ((TdApi.Error) object).message);
        }
    }

}
