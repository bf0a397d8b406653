/*
 * Stand-in for the NanoHTTPD 3 API (org.nanohttpd.protocols.http.response): the statuses
 * mountusb/LocalHttpServer answers with, mapped onto NanoHTTPD 2.3.1's.
 */
package org.nanohttpd.protocols.http.response;

public enum Status {
    OK, PARTIAL_CONTENT, BAD_REQUEST;

    fi.iki.elonen.NanoHTTPD.Response.Status toServed() {
        return fi.iki.elonen.NanoHTTPD.Response.Status.valueOf(name());
    }
}
