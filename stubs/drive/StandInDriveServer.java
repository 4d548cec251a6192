// Stand-in for the Google Drive v3 REST service on 127.0.0.1 (files.create by resumable upload, files.list, files.get alt=media), files kept in memory; point DriveBackupHelper.rootUrl at start().
package drive;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class StandInDriveServer implements HttpHandler {

    /** A stored file: its metadata as Drive returns it, and its bytes. */
    public static final class StoredFile {
        public final Map<String, Object> metadata;
        public final byte[] content;

        StoredFile(Map<String, Object> metadata, byte[] content) {
            this.metadata = metadata;
            this.content = content;
        }
    }

    /** Newest first, the order Drive lists files in when no orderBy is given. */
    public final List<StoredFile> files = new CopyOnWriteArrayList<>();

    private final Map<String, Map<String, Object>> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Gson gson = new Gson();
    private HttpServer server;
    private String rootUrl;

    /** Starts listening on a free loopback port and returns the root URL to give the Drive client. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        rootUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return rootUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a file as files.create does: id, size, md5Checksum and times are added to the metadata. */
    public synchronized Map<String, Object> add(Map<String, Object> metadata, byte[] content) throws Exception {
        Map<String, Object> stored = new LinkedHashMap<>(metadata);
        stored.put("id", "file" + ids.incrementAndGet());
        stored.put("size", Integer.toString(content.length));
        stored.put("md5Checksum", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content))));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Any createdTime or modifiedTime in the given metadata is overwritten here, while Drive
        // keeps client-set times on create.
        stored.put("createdTime", format.format(new Date()));
        stored.put("modifiedTime", stored.get("createdTime"));
        files.add(0, new StoredFile(stored, content));
        return stored;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // No Authorization header is checked, whereas Drive answers 401 to a request without a
        // valid token.
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/upload/drive/v3/files") && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
                // Upload initiation: the body is the metadata; the media follows by PUT to the Location given
                @SuppressWarnings("unchecked")
                Map<String, Object> metadata = gson.fromJson(new String(readBody(exchange), StandardCharsets.UTF_8), Map.class);
                String uploadId = "upload" + ids.incrementAndGet();
                uploads.put(uploadId, metadata == null ? new LinkedHashMap<>() : metadata);
                exchange.getResponseHeaders().set("Location", rootUrl + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                send(exchange, 200, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT") && uploads.containsKey(query.get("upload_id"))) {
                // The whole body of one PUT is stored and Content-Range is not read, so a chunked
                // upload ends after its first chunk, where Drive answers 308 until the last one.
                Map<String, Object> stored = add(uploads.remove(query.get("upload_id")), readBody(exchange));
                send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(stored).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(list(query)).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/(download/)?drive/v3/files/[^/]+") && method.equals("GET") && "media".equals(query.get("alt"))) {
                // files.get with alt=media; the client asks for it under the download/ path
                String id = path.substring(path.lastIndexOf('/') + 1);
                for (StoredFile file : files) {
                    if (id.equals(file.metadata.get("id"))) {
                        send(exchange, 200, String.valueOf(file.metadata.get("mimeType")), file.content);
                        return;
                    }
                }
                send(exchange, 404, "application/json; charset=UTF-8", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes(StandardCharsets.UTF_8));
            } else {
                // Any other request gets 400 here, including files.get for metadata without
                // alt=media and a PUT with an unknown upload_id, both of which Drive answers
                // differently.
                send(exchange, 400, "application/json; charset=UTF-8", ("{\"error\":{\"code\":400,\"message\":\"Unsupported request: " + method + " " + exchange.getRequestURI() + "\"}}").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** files.list: the spaces, q (name='...') and fields (files(a,b,...)) parameters. */
    private Map<String, Object> list(Map<String, String> query) {
        String space = query.get("spaces");
        // A q that is not a single name='...' test filters nothing here, unlike Drive, which
        // applies or rejects the query, and escaped quotes in the name are not unescaped.
        Matcher name = Pattern.compile("^\\s*name\\s*=\\s*'(.*)'\\s*$").matcher(query.containsKey("q") ? query.get("q") : "");
        Matcher fields = Pattern.compile("files\\(([^)]*)\\)").matcher(query.containsKey("fields") ? query.get("fields") : "");
        String[] wanted = fields.find() ? fields.group(1).split(",") : new String[] { "id", "name", "mimeType" };
        List<Map<String, Object>> result = new ArrayList<>();
        for (StoredFile file : files) {
            Object parents = file.metadata.get("parents");
            boolean inAppData = parents instanceof List && ((List<?>) parents).contains("appDataFolder");
            if ("appDataFolder".equals(space) != inAppData) continue;
            if (name.matches() && !name.group(1).equals(file.metadata.get("name"))) continue;
            Map<String, Object> entry = new LinkedHashMap<>();
            for (String field : wanted) {
                if (file.metadata.containsKey(field.trim())) entry.put(field.trim(), file.metadata.get(field.trim()));
            }
            result.add(entry);
        }
        // There is no paging: every match comes back at once with no nextPageToken, whatever
        // pageSize asks for.
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("files", result);
        return response;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
