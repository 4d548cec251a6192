/*
 * Scheme, method, content-type and te header constants, built once and shared; the scheme and
 * method ones use the target pseudo-header names from Header.
 */
package app.transport;

import http.Header;
import util.GrpcKeys;

/** Headers for gRPC. */
public class Headers {

    public static final Header httpsScheme = new Header(Header.TARGET_SCHEME, "https");

    public static final Header httpScheme = new Header(Header.TARGET_SCHEME, "http");

    public static final Header postMethod = new Header(Header.TARGET_METHOD, "POST");
    public static final Header getMethod = new Header(Header.TARGET_METHOD, "GET");
    public static final Header grpcContentType = new Header(GrpcKeys.CONTENT_TYPE_KEY.name, "application/grpc");
    /**
     * gRPC over HTTP/2 requires clients to send te: trailers.
     */
    public static final Header teTrailers = new Header("te", "trailers");
}
