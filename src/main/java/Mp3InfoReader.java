/*
 * Reads an MP3's metadata in one forward pass over a stream: the ID3v2 header and frames, then,
 * when readExtended is set, up to 4096 bytes of audio for the first frame header, then the ID3v1
 * tag. The ID3v1 step, through the inherited readId3v1, fills only the fields the ID3v2 frames
 * left null. pos counts the bytes consumed, because readId3v1 has to skip to size - 128 relative
 * to it. Any exception makes read answer false.
 */
import java.io.InputStream;

/** Reads an MP3 file's ID3v2 tag, its ID3v1 tag and, on request, its first MPEG frame header. */
public final class Mp3InfoReader extends GenericInfoReader {

    /**
     * A frame id's offset here divided by 4 picks its slot in values, so TIT2 is 0 and TRCK is 7.
     * indexOf's -1 or an offset that is not a multiple of 4 marks an unwanted frame.
     */
    private static final String FRAMES = "TIT2TPE1TALBTYERTDRCCOMMTCONTRCK";

    /** kbps by bitrate index 1..14, per row: MPEG1 layer I, II, III; MPEG2/2.5 layer I; II and III */
    private static final short[] BITRATES = {
        32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448,
        32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384,
        32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320,
        32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256,
        8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    public boolean read(String path, boolean readExtended, int unused, boolean unused2) {
        try {
            int[] size = new int[1];
            InputStream in = FileOpener.open(path, size);
            if (in == null) {
                return false;
            }
            byte[] b = new byte[4096];
            int n = fill(in, b, 0, 10);
            long pos = n;
            if (n == 10 && new String(b, 0, 3).equals("ID3")) {
                int version = b[3];
                // The syncsafe size leaves out the 10-byte header, so end is the stream offset
                // where frames stop. The footer flag 0x10 adds 10 more bytes to id3v2Length.
                int end = (int) syncsafe(b, 6) + 10;
                id3v2Length = end + ((b[5] & 0x10) != 0 ? 10 : 0);
                if ((b[5] & 0x40) != 0) {
                    // extended header: v2.4 counts its size field, v2.3 does not
                    pos += fill(in, b, 0, 4);
                    long length = version == 4 ? syncsafe(b, 0) - 4 : be(b, 0);
                    skip(in, length);
                    pos += length;
                }
                String[] values = new String[8];
                // Frames are parsed only for versions 3 and 4; other tags are skipped whole after
                // the loop. The loop stops at padding (a zero first byte), at a short read or at a
                // frame that would overrun end.
                while (version >= 3 && pos + 10 <= end) {
                    int got = fill(in, b, 0, 10);
                    pos += got;
                    long length = version == 4 ? syncsafe(b, 4) : be(b, 4);
                    if (got < 10 || b[0] == 0 || pos + length > end) {
                        break;
                    }
                    pos += length;
                    int k = FRAMES.indexOf(new String(b, 0, 4));
                    // Only wanted frames under 64 KiB are read into memory; any other frame is
                    // skipped by its length.
                    if (k % 4 == 0 && length > 0 && length < 65536) {
                        byte[] f = new byte[(int) length];
                        fill(in, f, 0, f.length);
                        // The first byte is the text encoding; encodings 1 and 2 are UTF-16, so
                        // terminators there take two bytes.
                        int step = f[0] == 1 || f[0] == 2 ? 2 : 1;
                        int q = 1;
                        if (k == 20) {
                            // COMM: encoding, language, description up to its terminator, text
                            for (q = 4; q + step <= f.length && (f[q] != 0 || f[q + step - 1] != 0); q += step) {
                            }
                            // Example: encoding 0, language "eng" and an empty description stop
                            // the loop at q = 4, so the text starts at 5.
                            q += step;
                        }
                        // The first frame of each kind wins over later duplicates.
                        if (values[k / 4] == null) {
                            values[k / 4] = text(f, q, f.length, f[0]);
                        }
                    } else {
                        skip(in, length);
                    }
                }
                // Stands the stream at the audio, past padding and unparsed frames. n = 0 drops
                // the tag header from b; without an ID3v2 tag, the 10 bytes already read stay in b
                // as audio.
                skip(in, id3v2Length - pos);
                pos = id3v2Length;
                n = 0;
                title = values[0];
                artist = values[1];
                album = values[2];
                // TYER wins over TDRC, and a longer timestamp is cut to its first four characters.
                year = values[3] != null ? values[3] : values[4];
                if (year != null && year.length() > 4) {
                    year = year.substring(0, 4);
                }
                comment = values[5];
                genreName = genre(values[6]);
                trackNumber = track(values[7]);
            }
            if (readExtended) {
                // stops short of where an ID3v1 tag would stand
                int k = fill(in, b, n, (int) Math.max(0, Math.min(b.length - n, size[0] - 128 - pos)));
                n += k;
                pos += k;
                frameHeader(b, n);
            }
            readId3v1(in, size[0], pos);
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void frameHeader(byte[] b, int n) {
        for (int i = 0; i + 4 <= n; i++) {
            int version = b[i + 1] >> 3 & 3;
            int layer = b[i + 1] >> 1 & 3;
            int rate = b[i + 2] >> 4 & 15;
            int hz = b[i + 2] >> 2 & 3;
            // The sync is FF followed by three set bits. Version 1, layer 0, bitrate index 15 and
            // sample index 3 are reserved, so a match with any of them is treated as a false sync.
            if ((b[i] & 0xFF) != 0xFF || (b[i + 1] & 0xE0) != 0xE0 || version == 1 || layer == 0 || rate == 15 || hz == 3) {
                continue;
            }
            // Example: FF FB 90 gives version 3, layer 1, row 2 and rate 9, so the bitrate is
            // BITRATES[36] = 128, and hz 0 gives 44100. Bitrate index 0 is stored as 0.
            int row = version == 3 ? 3 - layer : layer == 3 ? 3 : 4;
            bitrate = rate == 0 ? 0 : BITRATES[row * 14 + rate - 1];
            // MPEG2 (version 2) halves the base rate and MPEG2.5 (version 0) quarters it, so 44100
            // becomes 22050 or 11025.
            sampleRate = (hz == 0 ? 44100 : hz == 1 ? 48000 : 32000) >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int mode = b[i + 3] >> 6 & 3;
            channelMode = mode == 0 ? "立体声" : mode == 1 ? "联合立体声" : mode == 2 ? "双声道" : "单声道";
            copyright = (b[i + 3] & 8) != 0;
            original = (b[i + 3] & 4) != 0;
            // Xing or Info follows the side information (9 to 32 bytes), VBRI stands 32 bytes in
            for (int j = i + 4; j < i + 40 && j + 4 <= n; j++) {
                String id = new String(b, j, 4);
                if (id.equals("Xing") || id.equals("Info") || id.equals("VBRI")) {
                    vbr = true;
                }
            }
            // Only the first valid header is used; with none, bitrate and sampleRate stay -1.
            return;
        }
    }

    /** "(17)" or "17" as its ID3v1 genre name, else the text. */
    private static String genre(String text) {
        if (text != null) {
            int close = text.indexOf(')');
            try {
                // Both "(17)" and "(17)Rock" parse 17 and give "Rock"; text that is not a number
                // is returned as it stands.
                int g = Integer.parseInt(text.startsWith("(") && close > 0 ? text.substring(1, close) : text);
                if (g >= 0 && g < Genres.names.length) {
                    return Genres.names[g];
                }
            } catch (NumberFormatException e) {
            }
        }
        return text;
    }

    /** "3/12" as "3"; null unless a number that fits ID3v1.1 byte 126. */
    private static String track(String text) {
        if (text != null) {
            int slash = text.indexOf('/');
            try {
                int t = Integer.parseInt((slash < 0 ? text : text.substring(0, slash)).trim());
                // 0, numbers of 256 and above, and text that is not a number give null.
                if (t > 0 && t < 256) {
                    return String.valueOf(t);
                }
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

    private static long syncsafe(byte[] b, int off) {
        // Seven bits per byte with the top bit ignored, so 00 00 02 01 is 2*128+1 = 257.
        return (b[off] & 0x7F) << 21 | (b[off + 1] & 0x7F) << 14 | (b[off + 2] & 0x7F) << 7 | (b[off + 3] & 0x7F);
    }

    private static long be(byte[] b, int off) {
        // The 0xFFL mask makes the whole expression long, so a size with the top bit set stays
        // positive.
        return (b[off] & 0xFFL) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }
}
