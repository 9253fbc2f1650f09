/*
 * Builds MP3, WMA and WAV files byte by byte, writes them with Phone.put and checks what
 * Mp3InfoReader, TagFallbackReader and WavInfoReader read from them. It also checks that the
 * readers refuse a missing file or one of the other kind.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TagReadersTest {

    static byte[] frame(String id, Object... body) throws Exception {
        byte[] d = Phone.b(body);
        // An ID3v2.3 frame: id, a 4-byte size with only the low byte set, then two flag bytes; a
        // body must stay under 256 bytes.
        return Phone.b(id, 0, 0, 0, d.length, 0, 0, d);
    }

    /** An ID3v2.3 tag, a frame header with a Xing header, and an ID3v1 tag holding only the year. */
    static byte[] mp3() throws Exception {
        // Encoding bytes 0, 1 with a byte-order mark, and 3 front GB2312, UTF-16LE and UTF-8 text.
        // The six frames total 99 bytes, under 128, so one size byte in the header is a valid
        // synchsafe size.
        byte[] tag = Phone.b(frame("TIT2", 0, "标题".getBytes("GB2312")),
                frame("TPE1", 1, 255, 254, "歌手".getBytes("UTF-16LE")),
                frame("TALB", 3, "专辑".getBytes("UTF-8")),
                frame("COMM", 0, "chi", "d", 0, "评论".getBytes("GB2312")),
                frame("TCON", 0, "(17)"), frame("TRCK", 0, "3/12"));
        // MPEG1 layer III, 128 kbps, 44100 Hz, joint stereo, copyright, original; Xing; ID3v1 year
        return Phone.b("ID3", 3, 0, 0, 0, 0, 0, tag.length, tag, 255, 251, 144, 76, new byte[32], "Xing",
                new byte[100], "TAG", new byte[90], "1999", new byte[31]);
    }

    @Test
    public void readsMp3() throws Exception {
        byte[] file = mp3();
        Mp3InfoReader r = new Mp3InfoReader();
        assertTrue(r.read(Phone.put("r.mp3", file), true, 1, false));
        assertEquals("标题|歌手|专辑|评论|Rock|3|1999", r.title + "|" + r.artist + "|" + r.album + "|" + r.comment
                + "|" + r.genreName + "|" + r.trackNumber + "|" + r.year);
        // The frame with Xing is 140 bytes and the ID3v1 tag 128, so 268; the remaining 109 are
        // the 99 bytes of frames plus the 10-byte header.
        assertEquals(file.length - 268, r.id3v2Length);
        assertEquals(file.length, r.fileSize);
        assertTrue(r.hasId3v1 && r.original && r.copyright && r.vbr);
        assertEquals(128, r.bitrate);
        assertEquals(44100, r.sampleRate);
        assertEquals("联合立体声", r.channelMode);
        assertFalse(new Mp3InfoReader().read("e/none.mp3", true, 1, false));
    }

    static byte[] guid(String hex) {
        byte[] g = new byte[16];
        for (int i = 0; i < 16; i++) {
            g[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return g;
    }

    static byte[] object(String hex, Object... body) throws Exception {
        byte[] d = Phone.b(body);
        // An ASF object: 16-byte GUID, then a 64-bit little-endian size that counts its 24-byte
        // header.
        return Phone.b(guid(hex), Phone.le(24 + d.length, 8), d);
    }

    static byte[] u(String s) throws Exception {
        // Adds a two-byte terminator: u("标题") is 6 bytes.
        return (s + "\0").getBytes("UTF-16LE");
    }

    static byte[] descriptor(String name, int type, byte[] value) throws Exception {
        return Phone.b(Phone.le(u(name).length, 2), u(name), Phone.le(type, 2), Phone.le(value.length, 2), value);
    }

    /** Content description, extended content and audio stream properties in an ASF header. */
    static byte[] wma() throws Exception {
        // The third object holds 5000 after 16 bytes, the fileSize expected instead of the real
        // length. The last ends with 2 channels, 44100 Hz and 16000 bytes a second, which is
        // 128000 bits, so 128 kbps.
        byte[] objects = Phone.b(
                object("3326b2758e66cf11a6d900aa0062ce6c", Phone.le(u("标题").length, 2), Phone.le(u("歌手").length, 2),
                        Phone.le(0, 2), Phone.le(u("评论").length, 2), Phone.le(0, 2), u("标题"), u("歌手"), u("评论")),
                object("40a4d0d207e3d21197f000a0c95ea850", Phone.le(3, 2), descriptor("WM/AlbumTitle", 0, u("专辑")),
                        descriptor("WMFSDKVersion", 0, u("11.0")), descriptor("WM/TrackNumber", 3, Phone.le(3, 4))),
                object("a1dcab8c47a9cf118ee400c00c205365", new byte[16], Phone.le(5000, 8), new byte[56]),
                object("9107dcb7b7a9cf118ee600c00c205365", guid("409e69f84d5bcf11a8fd00805f5c442b"), new byte[24],
                        Phone.le(18, 4), new byte[10], Phone.le(0x161, 2), Phone.le(2, 2), Phone.le(44100, 4),
                        Phone.le(16000, 4), new byte[6]));
        // Size, four objects and the two reserved bytes 1 and 2.
        return Phone.b(guid("3026b2758e66cf11a6d900aa0062ce6c"),
                Phone.le(30 + objects.length, 8), Phone.le(4, 4), 1, 2, objects);
    }

    @Test
    public void readsWmaAndWav() throws Exception {
        String wma = Phone.put("r.wma", wma());
        TagFallbackReader r = new TagFallbackReader();
        assertTrue(r.read(wma));
        assertEquals("标题|歌手|评论|专辑|11.0|3", r.title + "|" + r.artist + "|" + r.comment + "|" + r.album + "|"
                + r.wmVersion + "|" + r.trackNumber);
        assertEquals(5000, r.fileSize);
        assertEquals(128, r.bitrate);
        assertEquals(44100, r.sampleRate);
        assertEquals("立体声", r.channelMode);

        // 12 + 24 + 8 + 8 = 52 bytes; mono, 22050 Hz and 44100 bytes a second, which is 352800
        // bits, so 352.
        String wav = Phone.put("r.wav", Phone.b("RIFF", Phone.le(44, 4), "WAVE", "fmt ", Phone.le(16, 4), 1, 0, 1, 0,
                Phone.le(22050, 4), Phone.le(44100, 4), 2, 0, 16, 0, "data", Phone.le(8, 4), new byte[8]));
        WavInfoReader w = new WavInfoReader();
        assertTrue(w.read(wav));
        assertEquals(352, w.bitrate);
        assertEquals(22050, w.sampleRate);
        assertEquals("单声道", w.channelMode);
        assertEquals(52, w.fileSize);
        assertFalse(new TagFallbackReader().read(wav));
        assertFalse(new WavInfoReader().read(wma));
    }
}
