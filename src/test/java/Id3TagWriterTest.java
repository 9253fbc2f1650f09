/*
 * Writes an ID3v1 tag onto WAV and WMA files and reads it back, once with native GB2312 and once
 * without.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class Id3TagWriterTest {

    @Test
    public void writesTagToWavAndWma() throws Exception {
        String[] types = {"wav", "wma"};
        for (int i = 0; i < 2; i++) {
            PlatformInfo.nativeGb2312 = i == 0;
            TrackInfo t = new TrackInfo(Phone.put("tag." + types[i], new byte[100]));
            t.title = "一二三四五六七八九十一二三四五六七八九十";
            t.artist = "歌手";
            t.year = "20091";
            t.comment = "评论评论评论评论评论评论评论评论";
            t.trackNumber = "5";
            assertTrue(Id3TagWriter.writeTag(t, "GB2312"));
            GenericInfoReader r = new GenericInfoReader();
            assertTrue(r.read(t.path));
            assertTrue(r.hasId3v1);
            // 100 bytes plus the 128-byte tag.
            assertEquals(228, r.fileSize);
            // Fields are cut to their byte width: 30 bytes hold 15 two-byte characters, 28 bytes
            // hold 14, and the year keeps 4 digits.
            assertEquals("一二三四五六七八九十一二三四五", r.title);
            assertEquals("歌手", r.artist);
            assertEquals("2009", r.year);
            assertEquals("评论评论评论评论评论评论评论", r.comment);
            assertEquals("5", r.trackNumber);
        }
    }
}
