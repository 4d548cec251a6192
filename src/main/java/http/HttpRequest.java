package http;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * One HTTP request over HttpURLConnection: headers and query parameters are set before
 * {@link #execute()}, then the status, headers and body are read from the response. Closing it
 * releases the connection.
 */
public class HttpRequest implements Closeable {

    /** Download progress of {@link #save(File)}; totalSize is -1 when the server sends no length. */
    public interface ProgressListener {
        void onProgress(int downloaded, int totalSize);
    }

    /** What a request's owner keeps beside it; it has no methods. */
    public interface Callback {
    }

    /** A shared executor for callers that run requests in the background. */
    public static ExecutorService executor;

    public final String url;
    public final String method;
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** Sent as the query string, URL-encoded. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public ProgressListener listener;

    private HttpURLConnection connection;

    public HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void execute() throws IOException {
        StringBuilder target = new StringBuilder(url);
        boolean first = url.indexOf('?') < 0;
        for (Map.Entry<String, String> param : params.entrySet()) {
            target.append(first ? '?' : '&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            first = false;
        }
        connection = (HttpURLConnection) new URL(target.toString()).openConnection();
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        connection.connect();
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public String getStatusMessage() throws IOException {
        return connection.getResponseMessage();
    }

    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    /** Writes the response body to the file, reporting progress to {@link #listener}. */
    public void save(File file) throws IOException {
        int total = connection.getContentLength();
        try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int downloaded = 0;
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
                downloaded += length;
                if (listener != null) listener.onProgress(downloaded, total);
            }
        }
    }

    @Override
    public void close() {
        if (connection != null) connection.disconnect();
    }
}
