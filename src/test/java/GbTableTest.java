/*
 * Checks GbTable's encoding of mixed Chinese, ASCII and full-width punctuation against the JDK's
 * GB2312 bytes, and GbkDecoder's decoding back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GbTableTest {

    @Test
    public void matchesJdkGb2312() throws Exception {
        String text = "歌词 Lyrics 中文，123";
        byte[] jdk = text.getBytes("GB2312");
        assertArrayEquals(jdk, new GbTable("/gb2312.dat").encode(text));
        assertEquals(text, new GbkDecoder().decode(jdk));
    }
}
