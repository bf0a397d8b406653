/*
 * Serves files over HTTP on localhost, supporting a single Range header. getUrlForLocalServer
 * builds a request URL that carries a Uri as its path. serve opens an AOAInputStream on the
 * request path, parses an optional Range header, skips the stream to the start offset, and returns
 * either 200 with the whole length or 206 with a Content-Range header. Failing to open the stream,
 * a malformed or unsatisfiable range, or a failed skip each give a 400 with no body.
 */
package jp.co.lanvebex.android.extoragelink.mountusb;

import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

public class LocalHttpServer extends NanoHTTPD {
    public static String URL_ROOT_LOCALSERVE = "http://127.0.0.1";

    public LocalHttpServer( int nPort ) {
        super( "localhost", nPort );
    }
    /**
     * The whole Uri string is URL-encoded as a single path segment, so its slashes and colons
     * become %2F and %3A; a null uri yields the root path, and an encoding failure yields null.
     */
    public static String getUrlForLocalServer(Uri uri, int port ) {
        try {
            return URL_ROOT_LOCALSERVE + ":" + port + "/"
                    + (( uri==null) ? "" :URLEncoder.encode(uri.toString(), "UTF-8"));
        }
        catch( Exception ex) {
        }
        return null;
    }
    /**
     * Returns a 400 status with no body and zero length, tagged with the MIME type of the
     * requested file.
     */
    public Response createError(String mimetype ) {
        return new Response(Status.BAD_REQUEST, mimetype, null, 0);
    }

    @Override
    protected Response serve(IHTTPSession session) {
        Funcs.getCurrentTimeMs();
        boolean bFullContents = true;
        int nPort = getListeningPort();
        DbgMgr.output("LocalHttpServer.serve------------------------");
        DbgMgr.output( "--port: " + nPort );
        DbgMgr.output( "--Method: " + session.getMethod() );
        DbgMgr.output( "--Uri: " + session.getUri() );
        DbgMgr.output( "--Headers: " + session.getHeaders().toString() );

        String strRange = session.getHeaders().get("range");
        DbgMgr.output("--strRange = " + strRange );

        Response result = null;
        String strMimetype = Funcs.getMimeType(session.getUri().toString());
        DbgMgr.output("--mimetype = " + strMimetype);

        AOAInputStream inputStream = null;
        try {
            inputStream = new AOAInputStream(session.getUri().toString());
        } catch (IOException ex) {
            DbgMgr.output("IOException! new AOAInputStream" + ex);
            return createError(strMimetype);
        }
        // The Range arithmetic below clamps against this length; for an empty file the last byte
        // index is -1, so any range is rejected.
        long fileLen = inputStream.length();
        DbgMgr.output("--fileLength = " + fileLen );
        long startFrom = 0;
        long endAt = 0;
        if( strRange != null ) {
            DbgMgr.output("--strRange !=null" );
            // Parse "bytes=start-end" or "bytes=-suffix"
            strRange = strRange.trim();
            if (!strRange.startsWith("bytes=")) {
                return createError(strMimetype);
            }
            strRange = strRange.substring("bytes=".length());
            try {
                // In the suffix form, "bytes=-500" on a 1200-byte file gives start 700 and end
                // 1199; a suffix longer than the file clamps the start to 0.
                if (strRange.startsWith("-")) {
                    endAt = fileLen - 1;
                    startFrom = fileLen - Long.parseLong(strRange.substring("-".length()));
                    if (startFrom < 0) {
                        startFrom = 0;
                    }
                } else {
                    // For "100-", split drops the trailing empty string, leaving one element, so
                    // the end defaults to the last byte; "100-199" supplies both values.
                    String[] range = strRange.split("-");
                    startFrom = Long.parseLong(range[0]);
                    endAt = range.length > 1 ? Long.parseLong(range[1]) : fileLen - 1;
                }
            } catch (NumberFormatException ex) {
                return createError(strMimetype);
            }
            // An end past the file is cut back to the last byte; for example, "bytes=0-5000" on
            // 1200 bytes ends at 1199.
            if (endAt > fileLen - 1) {
                endAt = fileLen - 1;
            }
            // A start beyond the file also lands here, because the clamped end is then below it;
            // for example, start 1300 against end 1199 gives a 400.
            if (startFrom < 0 || endAt < startFrom) {
                return createError(strMimetype);
            }
            // Skipping positions the stream so the body begins at startFrom; a start of 0 needs no
            // skip.
            if( startFrom>0 ){
                try {
                    long ltmst = System.currentTimeMillis();
                    DbgMgr.output("===skip->start" );
                    inputStream.skip(startFrom);
                    DbgMgr.output("===skip->end" +(System.currentTimeMillis()-ltmst) );
                }
                catch( Exception ex ) {
                    return createError(strMimetype);
                }
            }

            bFullContents = false;
        }
        DbgMgr.output("--bFullContents = " + bFullContents);
        if( bFullContents ) {
            DbgMgr.output("Full Contents");
            result = Response.newFixedLengthResponse(Status.OK, strMimetype, inputStream, fileLen);
        }
        else {
            // The range is inclusive, so 700–1199 gives 500 bytes.
            long newLength = endAt - startFrom + 1;
            DbgMgr.output(String.format("Partial Contents : %d - %d / %d",startFrom,endAt, newLength) );
            result = new Response(Status.PARTIAL_CONTENT, strMimetype, inputStream, newLength);
            // The header carries the inclusive range and the total size, for example "bytes
            // 700-1199/1200".
            String strContentRange = "bytes " + startFrom + "-" + endAt + "/" + fileLen;
            result.addHeader("Content-Range", strContentRange);
        }
        return result;
    }
}
