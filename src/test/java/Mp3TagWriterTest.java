/*
 * Writes ID3v1 and ID3v2 tags into MP3 files and reads them back through Mp3InfoReader. In each
 * test, the second pass writes over the tag the first pass left.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class Mp3TagWriterTest {

    /** A TrackInfo of the file with the fields TrackItem.loadInfo copies from Mp3InfoReader. */
    static TrackInfo read(String path) {
        Mp3InfoReader r = new Mp3InfoReader();
        assertTrue(r.read(path, false, 1, false));
        TrackInfo t = new TrackInfo(path);
        t.title = r.title;
        t.artist = r.artist;
        t.album = r.album;
        t.year = r.year;
        t.comment = r.comment;
        t.trackNumber = r.trackNumber;
        t.genreName = r.genreName;
        t.fileSize = r.fileSize;
        t.id3v2Length = r.id3v2Length;
        t.hasId3v1 = r.hasId3v1;
        return t;
    }

    @Test
    public void writesId3v1AtTheEnd() throws Exception {
        String path = Phone.put("one.mp3", new byte[300]);
        for (int i = 0; i < 2; i++) {
            PlatformInfo.nativeGb2312 = i == 0;
            TrackInfo t = read(path);
            // The blank file has no ID3v1 tag on the first pass and has the one just written on
            // the second.
            assertEquals(i == 1, t.hasId3v1);
            t.title = "一二三四五六七八九十一二三四五六七八九十" + i;
            t.artist = "歌手";
            t.album = "专辑";
            t.year = "20091";
            t.comment = "12345678901234567890123456789012";
            t.trackNumber = "7";
            t.genreName = "Pop";
            assertTrue(Mp3TagWriter.writeId3v1(t, "GB2312"));
            // 300 bytes plus one 128-byte tag on both passes, so the existing tag is overwritten
            // rather than a second one appended.
            assertEquals(428, Phone.get(path).length);
            t = read(path);
            // The 21-character title is cut to 30 bytes, which is 15 GB2312 characters, so the
            // pass digit never shows.
            assertEquals("一二三四五六七八九十一二三四五", t.title);
            assertEquals("歌手", t.artist);
            assertEquals("专辑", t.album);
            assertEquals("2009", t.year);
            // Only 28 of the 32 characters are kept, because the last two bytes of the comment
            // field go to the track number.
            assertEquals("1234567890123456789012345678", t.comment);
            assertEquals("7", t.trackNumber);
            assertEquals("Pop", t.genreName);
        }
        // A TrackInfo for a WAV path that was never created gives false.
        assertFalse(Mp3TagWriter.writeId3v1(new TrackInfo("e/one.wav"), "GB2312"));
    }

    @Test
    public void writesId3v2BeforeTheAudio() throws Exception {
        byte[] audio = new byte[6000];
        Arrays.fill(audio, (byte) 7);
        String path = Phone.put("two.mp3", audio);
        for (int i = 0; i < 2; i++) {
            TrackInfo t = read(path);
            t.title = "标题" + i;
            t.artist = "歌手";
            t.album = "专辑";
            t.year = "2010";
            t.comment = "评论";
            t.genreName = "Rock";
            assertTrue(new Mp3TagWriter().writeId3v2(t, "GB2312"));
            t = read(path);
            byte[] file = Phone.get(path);
            // The same tag length after the second write shows the old tag was replaced, and the
            // audio after it is unchanged byte for byte.
            assertEquals(105, t.id3v2Length);
            assertArrayEquals(audio, Arrays.copyOfRange(file, 105, file.length));
            assertEquals("标题" + i, t.title);
            assertEquals("歌手", t.artist);
            assertEquals("专辑", t.album);
            assertEquals("2010", t.year);
            assertEquals("评论", t.comment);
            assertEquals("Rock", t.genreName);
        }
    }
}
