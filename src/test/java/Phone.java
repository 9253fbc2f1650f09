/*
 * Sets up a MicroEmulator JSR-75 file system for the tests and builds file contents for it. The
 * static block runs once, on first use of the class, so the folders exist and the implementation
 * is registered before put or get open a file. put returns the root-relative path that get and the
 * other tests pass on.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/** A phone whose one root, e, lies under target/phone; test files are put and got through JSR-75. */
class Phone {

    static {
        System.setProperty("user.home", new File("target/phone").getAbsolutePath());
        new File("target/phone/.microemulator/filesystem/e").mkdirs();
        new org.microemu.cldc.file.FileSystem().registerImplementation(new HashMap());
    }

    static String put(String name, byte[] data) throws Exception {
        FileConnection c = (FileConnection) Connector.open("file:///e/" + name);
        // JSR-75 create throws if the file already exists, so an old copy is deleted first.
        if (c.exists()) {
            c.delete();
        }
        c.create();
        OutputStream out = c.openOutputStream();
        out.write(data);
        out.close();
        c.close();
        return "e/" + name;
    }

    static byte[] get(String path) throws Exception {
        int[] size = new int[1];
        InputStream in = FileOpener.open(path, size);
        // FileOpener.open reports the length through size[0]; readFully then throws EOFException
        // if the stream ends sooner.
        byte[] data = new byte[size[0]];
        new java.io.DataInputStream(in).readFully(data);
        in.close();
        return data;
    }

    /** Strings as ISO-8859-1, Integers as one byte, byte arrays as they are. */
    static byte[] b(Object... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof Integer) {
                out.write((Integer) p);
            } else {
                out.write(p instanceof String ? ((String) p).getBytes("ISO-8859-1") : (byte[]) p);
            }
        }
        return out.toByteArray();
    }

    /**
     * Little-endian, low byte first: le(0x161, 2) gives {0x61, 0x01}.
     */
    static byte[] le(long v, int n) {
        byte[] r = new byte[n];
        for (int i = 0; i < n; i++) {
            r[i] = (byte) (v >> 8 * i);
        }
        return r;
    }
}
