/*
 * Stand-in for the NanoHTTPD 3 API (org.nanohttpd.protocols.http.response): a response of a fixed
 * length read from a stream, sent by NanoHTTPD 2.3.1.
 */
package org.nanohttpd.protocols.http.response;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class Response {

    private final Status status;
    private final String mimeType;
    private final InputStream data;
    private final long length;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public Response(Status status, String mimeType, InputStream data, long length) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
        this.length = length;
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, InputStream data, long length) {
        return new Response(status, mimeType, data, length);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * NanoHTTPD 3's Response has no such method; this one rebuilds the response as a 2.3.1
     * response for sending.
     */
    public fi.iki.elonen.NanoHTTPD.Response toServed() {
        fi.iki.elonen.NanoHTTPD.Response served = fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(status.toServed(), mimeType, data, length);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            served.addHeader(header.getKey(), header.getValue());
        }
        return served;
    }
}
