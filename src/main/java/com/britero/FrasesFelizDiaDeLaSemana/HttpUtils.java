/*
 * A caller opens a connection with openConnection, may check hasContentType, then passes it to
 * download, which reads the body, reports progress to its DownloadListener and disconnects at the
 * end. The helpers keep no state; the listener decides buffer size and cancellation.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP helpers for FileDownloader: open a connection, check its content type, stream its body to
 * a file.
 */
public final class HttpUtils {

    /**
     * Sized and told about progress by download. onProgress returning true means cancelled.
     */
    public interface DownloadListener {
        int getBufferSize();

        void setTotalBytes( long size );

        boolean onProgress( long progressBytes );
    }

    /**
     * The connection is set up, not yet connected. Null accept or userAgent sends no such header.
     * Timeouts are in milliseconds.
     */
    public static HttpURLConnection openConnection( String url, String accept, String userAgent, int connectTimeout, int readTimeout ) throws IOException {
        // openConnection does not connect, so request headers can still be set here and by the
        // caller.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if ( accept != null ) {
            connection.setRequestProperty("Accept", accept);
        }
        if ( userAgent != null ) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /**
     * True when the response's media type (parameters such as charset left out) is one of types,
     * ignoring case.
     */
    public static boolean hasContentType( HttpURLConnection connection, Collection<String> types ) {
        String contentType = connection.getContentType();
        if ( contentType == null ) {
            return false;
        }
        // Example: "audio/mpeg; charset=UTF-8" becomes "audio/mpeg" before the comparison.
        contentType = contentType.split(";")[0].trim();
        for ( String type : types ) {
            if ( contentType.equalsIgnoreCase(type) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * This writes the response body to file in pieces of the listener's buffer size, reporting
     * the bytes so far after each piece. An HTTP error status throws. A cancelled or failed
     * transfer leaves no file behind and returns false or throws.
     */
    public static boolean download( HttpURLConnection connection, File file, DownloadListener listener ) throws IOException {
        // getInputStream connects; for a status of 400 or above HttpURLConnection throws an
        // IOException here, before any file is created.
        try ( InputStream in = connection.getInputStream() ) {
            // getContentLength is -1 when the server sends no length, and the listener receives
            // that -1.
            listener.setTotalBytes(connection.getContentLength());
            byte[] buffer = new byte[listener.getBufferSize()];
            boolean complete = false;
            try ( OutputStream out = new FileOutputStream(file) ) {
                long total = 0;
                // Example with an 8192-byte buffer and a 20000-byte body: pieces of 8192, 8192 and
                // 3616 bytes, progress 8192, 16384, 20000, then fill returns 0 and the loop ends.
                for ( int count; (count = fill(in, buffer)) > 0; ) {
                    out.write(buffer, 0, count);
                    total += count;
                    if ( listener.onProgress(total) ) {
                        // complete stays false, so once the stream has closed the finally block
                        // deletes the partial file.
                        return false;
                    }
                }
                complete = true;
            }
            finally {
                if ( !complete ) {
                    file.delete();
                }
            }
            return true;
        }
        finally {
            // Runs on every path: success, cancel or exception.
            connection.disconnect();
        }
    }

    /**
     * Reads until the buffer is full or the stream ends, and returns the bytes read.
     */
    private static int fill( InputStream in, byte[] buffer ) throws IOException {
        int count = 0;
        int read;
        // A single read may return fewer bytes than asked, so this loops; read returns -1 at end
        // of stream, which stops it.
        while ( count < buffer.length && (read = in.read(buffer, count, buffer.length - count)) >= 0 ) {
            count += read;
        }
        return count;
    }
}
