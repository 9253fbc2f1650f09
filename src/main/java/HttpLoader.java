/*
 * Reads the body of an HTTP GET into memory through HttpRequester, which hands over a stream only
 * for status 200. close ends the requester's connection, so a download blocked in read then throws
 * and returns with succeeded still false.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Downloads a URL's body into data. */
final class HttpLoader {

    byte[] data;
    /** Status 200 and the whole body read */
    boolean succeeded;
    private final HttpRequester requester = new HttpRequester();

    final void download(String url, String setting) {
        // Both are reset first, so a failed or non-200 call leaves data null.
        succeeded = false;
        data = null;
        try {
            InputStream in = requester.open(url, setting);
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                data = out.toByteArray();
                succeeded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void close() {
        requester.close();
    }
}
