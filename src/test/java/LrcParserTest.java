/*
 * Loads LRC files and checks the parsed times, lines and ID tags.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LrcParserTest {

    @Test
    public void loadsUtf8AndGb2312() throws Exception {
        String lrc = "[ti:标题]\n[ar:歌手]\n[al:专辑]\n[by:某人]\n[00:20.50]二\n[00:10.00][01:10.00]一\n[01:23.45]三\n[00:30]四五六\n";
        // Runs as UTF-8, then as GB2312 with native support, then as GB2312 without it.
        for (int i = 0; i < 3; i++) {
            PlatformInfo.nativeGb2312 = i == 1;
            assertTrue(LrcParser.loadFile(Phone.put("a.lrc", lrc.getBytes(i == 0 ? "UTF-8" : "GB2312"))));
            // Times are sorted, a line with two stamps appears twice, and [00:30] without
            // hundredths is 30000 ms.
            assertArrayEquals(new long[] {10000, 20500, 30000, 70000, 83450}, LrcParser.lyricTimes);
            assertArrayEquals(new String[] {"一", "二", "四五六", "一", "三"}, LrcParser.lyricTexts);
            assertArrayEquals(new String[] {"标题", "歌手", "专辑", "某人"}, LrcParser.tagValues);
        }
    }

    @Test
    public void offsetShiftsOnlyItsFile() throws Exception {
        // An offset of 500 moves each time earlier: 10000 - 500 = 9500. The next file must not
        // keep the offset.
        assertTrue(LrcParser.loadFile(Phone.put("b.lrc", "[offset:500]\n[00:10.00]la la\n".getBytes())));
        assertEquals(9500, LrcParser.lyricTimes[0]);
        assertTrue(LrcParser.loadFile(Phone.put("c.lrc", "[00:10.00]la la\n".getBytes())));
        assertEquals(10000, LrcParser.lyricTimes[0]);
    }

    @Test
    public void emptyOrMissingFileFails() throws Exception {
        // A file with no complete time tag, or no file at all, fails.
        assertFalse(LrcParser.loadFile(Phone.put("d.lrc", "[00".getBytes())));
        assertFalse(LrcParser.loadFile("e/none.lrc"));
    }
}
