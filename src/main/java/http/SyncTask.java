package http;

import com.soltetix.messenger.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs a request on the calling thread and hands the response body to the callback, or null
 * when the status is not 200 or the request fails. The callback runs on the same thread.
 */
public class SyncTask implements Runnable {
    private final HttpRequest request;
    private final Function1<? super byte[], Unit> callback;

    public SyncTask(HttpRequest request, Function1<? super byte[], Unit> callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] body = null;
        try {
            request.execute();
            if (request.getResponseCode() == 200) {
                try (InputStream input = request.getInputStream()) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }
                    body = output.toByteArray();
                }
            }
        } catch (Exception e) {
            App.logError("SyncTask.run", e);
        } finally {
            request.close();
        }
        callback.invoke(body);
    }
}
