// Stand-in for org.drinkless.td.libcore.telegram.Client (TDLib, not on Maven Central): no TDLib is behind it, so every request is answered with an error.
package org.drinkless.td.libcore.telegram;

public final class Client {

    public interface ResultHandler {
        void onResult(TdApi.Object object);
    }

    public void send(TdApi.Function query, ResultHandler resultHandler) {
        if (resultHandler != null) resultHandler.onResult(new TdApi.Error(500, "TDLib is not available"));
    }

    public void close() {
    }
}
