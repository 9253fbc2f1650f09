import java.io.DataInputStream;
import java.io.IOException;

/**
 * The GB2312 table read from a resource of 94 x 94 big-endian UTF-16 code units, row-major, for
 * the bytes (0xA1 + row, 0xA1 + col); 0 where unassigned.
 */
public final class GbTable {

    char[] table;

    public GbTable(String resource) {
        table = new char[94 * 94];
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
            for (int i = 0; i < table.length; i++) {
                table[i] = in.readChar();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** GB2312 bytes of the text: ASCII stays one byte, other characters take two, '?' when unmapped. */
    public final byte[] encode(String text) {
        byte[] out = new byte[text.length() * 2];
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                out[n++] = (byte) c;
                continue;
            }
            int index = -1;
            for (int j = 0; j < table.length; j++) {
                if (table[j] == c) {
                    index = j;
                    break;
                }
            }
            if (index == -1) {
                out[n++] = (byte) '?';
            } else {
                out[n++] = (byte) (0xA1 + index / 94);
                out[n++] = (byte) (0xA1 + index % 94);
            }
        }
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    public final void close() {
        table = null;
    }
}
