import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the ID3v1 tag at the end of any file. It also holds the result fields and the byte helpers
 * of the other tag readers.
 */
public class GenericInfoReader {

    String title;
    String artist;
    String album;
    String year;
    String comment;
    /** the track number, as ID3v1.1 byte 126 holds it */
    String trackNumber;
    String genreName;
    /** channel mode or channel count */
    String channelMode;
    /** WMFSDKVersion of a WMA file */
    String wmVersion;
    /** bitrate in kbps */
    int bitrate = -1;
    /** sample rate in Hz */
    int sampleRate = -1;
    long fileSize;
    /** length of the ID3v2 tag with its header */
    long id3v2Length;
    boolean hasId3v1;
    /** MPEG original bit */
    boolean original;
    /** MPEG copyright bit */
    boolean copyright;
    /** VBR: a Xing, Info or VBRI header in the first frame */
    boolean vbr;

    private static GbkDecoder decoder;

    public boolean read(String path) {
        try {
            int[] size = new int[1];
            InputStream in = FileOpener.open(path, size);
            if (in == null) {
                return false;
            }
            readId3v1(in, size[0], 0);
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads the ID3v1 tag of a stream of size bytes, pos of them already read; fills only the fields still null. */
    final void readId3v1(InputStream in, int size, long pos) throws IOException {
        fileSize = size;
        byte[] tag = new byte[128];
        if (size - 128 < pos) {
            return;
        }
        skip(in, size - 128 - pos);
        if (fill(in, tag, 0, 128) < 128 || !new String(tag, 0, 3).equals("TAG")) {
            return;
        }
        hasId3v1 = true;
        if (title == null) {
            title = text(tag, 3, 33, 0);
        }
        if (artist == null) {
            artist = text(tag, 33, 63, 0);
        }
        if (album == null) {
            album = text(tag, 63, 93, 0);
        }
        if (year == null) {
            year = text(tag, 93, 97, 0);
        }
        // ID3v1.1: a zero at 125 and the track number at 126
        boolean v11 = tag[125] == 0 && tag[126] != 0;
        if (comment == null) {
            comment = text(tag, 97, v11 ? 125 : 127, 0);
        }
        if (v11 && trackNumber == null) {
            trackNumber = String.valueOf(tag[126] & 0xFF);
        }
        if (genreName == null && (tag[127] & 0xFF) < Genres.names.length) {
            genreName = Genres.names[tag[127] & 0xFF];
        }
    }

    /**
     * Text of b[off..end) up to its terminator, trimmed; null when empty. Encoding as ID3v2: 0
     * GB2312, 1 UTF-16 with BOM, 2 UTF-16BE, 3 UTF-8; 4 is UTF-16LE (ASF).
     */
    static String text(byte[] b, int off, int end, int encoding) {
        String s;
        try {
            if (encoding == 1 || encoding == 2 || encoding == 4) {
                boolean little = encoding == 4;
                // FF FE or FE FF
                if (encoding == 1 && off + 1 < end && (b[off] & 0xFF) + (b[off + 1] & 0xFF) == 0x1FD) {
                    little = b[off] == (byte) 0xFF;
                    off += 2;
                }
                StringBuffer text = new StringBuffer();
                for (; off + 1 < end; off += 2) {
                    int c = little ? (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 : (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF);
                    if (c == 0) {
                        break;
                    }
                    text.append((char) c);
                }
                s = text.toString();
            } else {
                int n = off;
                while (n < end && b[n] != 0) {
                    n++;
                }
                byte[] raw = new byte[n - off];
                System.arraycopy(b, off, raw, 0, raw.length);
                if (encoding == 3) {
                    s = new String(raw, "UTF-8");
                } else if (PlatformInfo.nativeGb2312) {
                    s = new String(raw, "GB2312");
                } else {
                    if (decoder == null) {
                        decoder = new GbkDecoder();
                    }
                    s = decoder.decode(raw);
                }
            }
        } catch (Exception e) {
            return null;
        }
        s = s.trim();
        return s.length() == 0 ? null : s;
    }

    static String channels(int count) {
        return count == 1 ? "单声道" : count == 2 ? "立体声" : String.valueOf(count);
    }

    /** The little-endian number in b[off..off+n). */
    static long le(byte[] b, int off, int n) {
        long v = 0;
        while (--n >= 0) {
            v = v << 8 | (b[off + n] & 0xFF);
        }
        return v;
    }

    /** Reads up to len bytes into b at off; answers how many were read. */
    static int fill(InputStream in, byte[] b, int off, int len) throws IOException {
        int n = 0;
        int k;
        while (n < len && (k = in.read(b, off + n, len - n)) > 0) {
            n += k;
        }
        return n;
    }

    static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long k = in.skip(n);
            if (k <= 0) {
                if (in.read() < 0) {
                    return;
                }
                k = 1;
            }
            n -= k;
        }
    }
}
