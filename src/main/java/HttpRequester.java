import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** Opens an HTTP GET and hands on the body's stream. */
final class HttpRequester {

    private HttpConnection connection;

    /** The body's stream when the status is 200, else null; setting is appended to the URL. */
    final InputStream open(String url, String setting) throws IOException {
        connection = (HttpConnection) Connector.open(url + setting);
        if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
            return connection.openInputStream();
        }
        close();
        return null;
    }

    /** Ends the connection; a pending read then fails. */
    final void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
