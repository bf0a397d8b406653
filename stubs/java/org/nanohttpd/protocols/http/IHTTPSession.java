/*
 * Stand-in for the NanoHTTPD 3 API (org.nanohttpd.protocols.http), which no registry serves: the
 * members mountusb/LocalHttpServer calls, handing on to NanoHTTPD 2.3.1 (fi.iki.elonen).
 */
package org.nanohttpd.protocols.http;

import java.util.Map;

public interface IHTTPSession {

    String getMethod();

    /** The decoded path of the request. */
    String getUri();

    /** Header names in lower case. */
    Map<String, String> getHeaders();
}
