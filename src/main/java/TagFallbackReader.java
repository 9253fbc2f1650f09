/*
 * Parses the ASF header at the start of the file. After checking the top-level header object, it
 * walks the declared number of child objects, each a 16-byte GUID and an 8-byte little-endian size
 * that counts those 24 bytes. Four kinds are buffered and decoded into the inherited tag and
 * format fields. The rest are skipped by length, so the stream stays on the next object. A failed
 * open, a short or foreign header, or any exception gives false.
 */
import java.io.InputStream;

/** Reads a WMA file's ASF header: descriptions, file properties and the audio stream's format. */
public final class TagFallbackReader extends GenericInfoReader {

    // GUIDs as their 16 bytes stand in the file
    private static final String HEADER = "3026b2758e66cf11a6d900aa0062ce6c";
    private static final String CONTENT = "3326b2758e66cf11a6d900aa0062ce6c";
    private static final String EXTENDED = "40a4d0d207e3d21197f000a0c95ea850";
    private static final String FILE = "a1dcab8c47a9cf118ee400c00c205365";
    private static final String STREAM = "9107dcb7b7a9cf118ee600c00c205365";
    private static final String AUDIO = "409e69f84d5bcf11a8fd00805f5c442b";

    public boolean read(String path) {
        try {
            int[] size = new int[1];
            InputStream in = FileOpener.open(path, size);
            if (in == null) {
                return false;
            }
            byte[] b = new byte[30];
            // The header object holds its GUID at 0, its size at 16 and the child-object count at
            // 24; fewer than 30 bytes or another GUID means the file is not this format.
            if (fill(in, b, 0, 30) < 30 || !guid(b, 0).equals(HEADER)) {
                in.close();
                return false;
            }
            // The opener's size stands until a file properties object replaces it.
            fileSize = size[0];
            // Ends after the declared count, or when a 24-byte object header can no longer be
            // read; a count of 0 still returns true.
            for (int count = (int) le(b, 24, 4); count > 0 && fill(in, b, 0, 24) == 24; count--) {
                String id = guid(b, 0);
                // the object's data, offsets below counted from after its GUID and size
                long length = le(b, 16, 8) - 24;
                if (!id.equals(CONTENT) && !id.equals(EXTENDED) && !id.equals(FILE) && !id.equals(STREAM)) {
                    skip(in, length);
                    continue;
                }
                byte[] d = new byte[(int) length];
                fill(in, d, 0, d.length);
                if (id.equals(FILE)) {
                    fileSize = le(d, 16, 8);
                } else if (id.equals(STREAM)) {
                    // WAVEFORMATEX at 54: format, channels, samples per second, bytes per second
                    if (guid(d, 0).equals(AUDIO) && bitrate < 0) {
                        // Only while bitrate is still negative, so the first audio stream found
                        // sets the format.
                        channelMode = channels((int) le(d, 56, 2));
                        sampleRate = (int) le(d, 58, 4);
                        // Bytes per second to kilobits: 16000 * 8 / 1000 = 128.
                        bitrate = (int) (le(d, 62, 4) * 8 / 1000);
                    }
                } else if (id.equals(CONTENT)) {
                    // lengths of title, author, copyright, description, rating, then the strings
                    int t = 10 + (int) le(d, 0, 2);
                    int a = t + (int) le(d, 2, 2);
                    int c = a + (int) le(d, 4, 2);
                    title = text(d, 10, t, 4);
                    artist = text(d, t, a, 4);
                    comment = text(d, c, c + (int) le(d, 6, 2), 4);
                } else {
                    // Extended descriptors are a 2-byte count, then for each entry a name length
                    // and name, a value type and value length, then the value; p walks through
                    // them.
                    int p = 2;
                    for (int k = (int) le(d, 0, 2); k > 0; k--) {
                        int n = (int) le(d, p, 2);
                        String name = text(d, p + 2, p + 2 + n, 4);
                        p += 2 + n;
                        int type = (int) le(d, p, 2);
                        n = (int) le(d, p + 2, 2);
                        p += 4;
                        // 0 string, 1 bytes, 2 BOOL, 3 DWORD, 4 QWORD, 5 WORD
                        String value = type == 0 ? text(d, p, p + n, 4) : type == 1 ? null : String.valueOf(le(d, p, n));
                        p += n;
                        if ("WM/AlbumTitle".equals(name)) {
                            album = value;
                        } else if ("WM/Year".equals(name)) {
                            year = value;
                        } else if ("WM/Genre".equals(name)) {
                            genreName = value;
                        } else if ("WM/TrackNumber".equals(name)) {
                            trackNumber = value;
                        } else if ("WMFSDKVersion".equals(name)) {
                            wmVersion = value;
                        }
                    }
                }
            }
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String guid(byte[] b, int off) {
        StringBuffer s = new StringBuffer();
        for (int i = off; i < off + 16; i++) {
            // OR-ing 0x100 forces three hex digits, so dropping the first keeps a leading zero:
            // 0x0a gives "10a", then "0a".
            s.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1));
        }
        return s.toString();
    }
}
