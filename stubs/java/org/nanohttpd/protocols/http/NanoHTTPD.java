/*
 * Stand-in for the NanoHTTPD 3 API (org.nanohttpd.protocols.http), which no registry serves: the
 * members mountusb/LocalHttpServer calls, handing on to NanoHTTPD 2.3.1 (fi.iki.elonen), which
 * does the serving.
 */
package org.nanohttpd.protocols.http;

import java.io.IOException;
import java.util.Map;

import org.nanohttpd.protocols.http.response.Response;

public abstract class NanoHTTPD {

    private final fi.iki.elonen.NanoHTTPD server;

    public NanoHTTPD(String hostname, int port) {
        server = new fi.iki.elonen.NanoHTTPD(hostname, port) {
            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(final fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
                org.nanohttpd.protocols.http.response.Response response = NanoHTTPD.this.serve(new org.nanohttpd.protocols.http.IHTTPSession() {
                    @Override
                    public String getMethod() {
                        // NanoHTTPD 3's session returns a Method enum here, whereas this stub
                        // gives the method's name as a string.
                        return String.valueOf(session.getMethod());
                    }

                    @Override
                    public String getUri() {
                        return session.getUri();
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        return session.getHeaders();
                    }
                });
                return response.toServed();
            }
        };
    }

    public void start() throws IOException {
        server.start();
    }

    public final int getListeningPort() {
        return server.getListeningPort();
    }

    protected abstract Response serve(IHTTPSession session);
}
