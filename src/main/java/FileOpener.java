import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/** Opens, tests and lists files through JSR-75 FileConnection. */
public final class FileOpener {

    /** The file's stream, with size[0] its length when size is given; null when it is missing. */
    static InputStream open(String path, int[] size) throws IOException {
        FileConnection connection = (FileConnection) Connector.open(TextUtil.toUri(path), Connector.READ);
        if (!connection.exists() || connection.isDirectory()) {
            connection.close();
            return null;
        }
        if (size != null) {
            size[0] = (int) connection.fileSize();
        }
        return connection.openInputStream();
    }

    static boolean exists(String path) {
        try {
            FileConnection connection = (FileConnection) Connector.open(TextUtil.toUri(path), Connector.READ);
            boolean exists = connection.exists();
            connection.close();
            return exists;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the bytes to the file, making missing folders and replacing what it held. */
    static void save(String path, byte[] data) throws IOException {
        for (int i = path.indexOf('/') + 1; i > 0; i = path.indexOf('/', i) + 1) {
            FileConnection folder = (FileConnection) Connector.open(TextUtil.toUri(path.substring(0, i)));
            if (!folder.exists()) {
                folder.mkdir();
            }
            folder.close();
        }
        FileConnection connection = (FileConnection) Connector.open(TextUtil.toUri(path));
        if (connection.exists()) {
            connection.truncate(0);
        } else {
            connection.create();
        }
        OutputStream out = connection.openOutputStream();
        out.write(data);
        out.close();
        connection.close();
    }

    /**
     * The entries of folder dir whose names end with one of the suffixes, in any case ("/" means
     * folders); full paths when mode is 1, else names.
     */
    String[] list(String dir, String[] suffixes, int mode) {
        Vector found = new Vector();
        try {
            FileConnection connection = (FileConnection) Connector.open(TextUtil.toUri(dir), Connector.READ);
            if (connection.exists()) {
                for (Enumeration e = connection.list(); e.hasMoreElements(); ) {
                    String name = (String) e.nextElement();
                    for (int i = 0; i < suffixes.length; i++) {
                        if (name.toLowerCase().endsWith(suffixes[i].toLowerCase())) {
                            found.addElement(mode == 1 ? dir + name : name);
                            break;
                        }
                    }
                }
            }
            connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] result = new String[found.size()];
        found.copyInto(result);
        return result;
    }
}
