/*
 * Reads LRC lyric files into static, parallel arrays of line texts and times in milliseconds.
 * loadFile reads the whole file into a byte array and hands it to parseLyrics. parseLyrics picks a
 * text encoding and scans the text one character at a time, collecting metadata tags, an offset
 * and timed lines. It then copies the results into exact-size arrays, and sortByTime orders them
 * by time. All state lives in static fields, so each successful parse replaces what the previous
 * one left.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class LrcParser {

    /**
     * Up to four values of ar, ti, al and by tags, stored in the order they appear in the text
     * rather than by key; tags beyond the fourth are dropped.
     */
    static String[] tagValues;
    /**
     * Set by an [offset:] tag and subtracted from every later time tag. Reset to 0 when a parse
     * starts.
     */
    static long offsetMs;
    /**
     * lyricTexts and lyricTimes are parallel: entry k of each belongs to the same time tag, and
     * sortByTime keeps them paired. They are replaced only when the scan finishes without an
     * exception, so a failed parse leaves the earlier arrays in place.
     */
    static String[] lyricTexts;
    static long[] lyricTimes;
    static int[][] indexTable;
    static int[] indexBuffer;

    public static boolean loadFile(String path) {
        log("获取数据流...");
        // size[0] is read after the open call and used as the byte count for the buffer.
        int[] size = new int[1];

        InputStream stream;
        try {
            if ((stream = FileOpener.open(path, size)) == null) {
                log("打开文件失败");
                return false;
            }
            // Anything under four bytes is treated as empty, and the stream is closed before
            // returning false.
            if (size[0] < 4) {
                log("文件为空!!");
                stream.close();
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        log("加载数据...");
        byte[] data;
        try {
            data = new byte[size[0]];
            stream.read(data);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        log("加载完毕.");
        return parseLyrics(data);
    }

    public static boolean parseLyrics(byte[] data) {
        log("编码判断...");

        String text;
        try {
            // Bytes are decoded as UTF-8 when TextUtil.isUtf8 accepts them. Otherwise they are
            // taken as GB2312, using the platform charset when PlatformInfo.nativeGb2312 is set
            // and GbkDecoder when it is not.
            if (TextUtil.isUtf8(data)) {
                log("UTF-8");
                text = new String(data, "UTF-8");
            } else {
                log("GB2312");
                if (PlatformInfo.nativeGb2312) {
                    text = new String(data, "GB2312");
                } else {
                    log("机型不支持,编码转换...");
                    text = (new GbkDecoder()).decode(data);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        text = text.trim();
        // Text that starts with an XML declaration after trimming is rejected before any static
        // state is touched.
        if (text.startsWith("<?xml")) {
            return false;
        } else {
            log("编码检测完毕，开始读取数据...");
            // tagValues and offsetMs are reset here, so an [offset:] tag affects only the time
            // tags that follow it within this text.
            tagValues = new String[4];
            offsetMs = 0;
            // The working buffers hold at most 256 entries. A 257th time tag or line throws
            // ArrayIndexOutOfBoundsException, which the catch below turns into a false result.
            String[] texts = new String[256];
            long[] times = new long[256];
            int timeCount = 0;
            int textCount = 0;
            int pos = 0;
            int tagCount = 0;
            // number of further time tags sharing the same lyric line
            int extraTags = 0;
            // fraction part of the time tag, in hundredths; 0 when the tag has none
            int fraction = 0;

            try {
                int length = text.length();

                // pos marks the start of the current key. It is set after each '[' or newline, and
                // the code below moves it by hand when it consumes a tag, because i often jumps
                // past those characters.
                for (int i = 0; i < length; ++i) {
                    switch (text.charAt(i)) {
                        case '[':
                            pos = i + 1;
                            break;
                        case '\n':
                            pos = i + 1;
                            break;
                        case ':':
                            String key;
                            int end;
                            // The key is the text between pos and the colon, lowercased, so
                            // [AR:...] and [ar:...] match alike.
                            if (!(key = text.substring(pos, i).toLowerCase()).equals("ar") && !key.equals("ti") && !key.equals("al") && !key.equals("by")) {
                                if (key.equals("offset")) {
                                    end = text.indexOf(']', i);
                                    String value;
                                    if ((value = text.substring(i + 1, end)) == null || value.equals("")) {
                                        value = "0";
                                    }

                                    // A non-numeric offset value makes parseLong throw, and the
                                    // whole parse returns false.
                                    offsetMs = Long.parseLong(value);
                                    System.out.println(offsetMs);
                                    i = end + 1;
                                    break;
                                }

                                if (key.equals(":")) {
                                    i = text.indexOf('[', i);
                                    break;
                                }

                                // Other keys that start with a non-digit are skipped up to their
                                // closing bracket. An empty key, as in "[:", makes charAt throw
                                // and fails the parse.
                                if (!Character.isDigit(key.charAt(0))) {
                                    i = text.indexOf(']', pos);
                                    break;
                                }

                                // time tag of the form mm:ss[.xx]
                                fraction = 0;
                                // Minutes and seconds are read as exactly two characters each, and
                                // pos advances by three to step over the separator. A field such
                                // as "1:" is not a number, so parseInt throws and the parse fails.
                                if (pos + 2 < length) {
                                    String part;
                                    if ((part = text.substring(pos, pos + 2)) == null || part.equals("")) {
                                        part = "0";
                                    }

                                    int minutes;
                                    // A negative field such as -1 abandons this tag, and scanning
                                    // resumes at the next '['.
                                    if ((minutes = Integer.parseInt(part)) < 0) {
                                        i = text.indexOf('[', pos);
                                        break;
                                    }

                                    pos += 3;
                                    if (pos + 2 < length) {
                                        if ((part = text.substring(pos, pos + 2)) == null || part.equals("")) {
                                            part = "0";
                                        }

                                        int seconds;
                                        if ((seconds = Integer.parseInt(part)) < 0) {
                                            i = text.indexOf('[', pos);
                                            break;
                                        }

                                        pos += 3;
                                        if (pos + 2 < length) {
                                            if ((part = text.substring(pos, pos + 2)) == null || part.equals("")) {
                                                part = "0";
                                            }

                                            int dot;
                                            // The fraction counts only when a '.' lies between
                                            // this tag's first colon and its ']'. part was already
                                            // read from the two characters after the seconds, so
                                            // for [01:23.45] it is "45", and pos then steps past
                                            // the ']'.
                                            if ((dot = text.indexOf('.', i)) != -1 && dot < text.indexOf(']', i)) {
                                                if ((fraction = Integer.parseInt(part)) < 0) {
                                                    i = text.indexOf('[', pos);
                                                    break;
                                                }

                                                pos += 3;
                                            }

                                            // pos now points just after the closing bracket, at
                                            // the lyric text or at another '['.
                                            i = pos;
                                            if (pos < length) {
                                                // For [01:23.45] with offset 0 this gives 60000 +
                                                // 23000 + 450 = 83450: the two fraction digits are
                                                // hundredths.
                                                times[timeCount++] = minutes * 60 * 1000 + seconds * 1000 + fraction * 10 - offsetMs;
                                                // A following '[' means several time tags share one
                                                // line, counted in extraTags. pos is moved past the
                                                // '[' by hand because the loop's increment carries i
                                                // beyond it without running the '[' case.
                                                if (text.charAt(i) == '[') {
                                                    ++extraTags;
                                                    ++pos;
                                                    ++i;
                                                    break;
                                                }

                                                int lineEnd;
                                                if ((lineEnd = text.indexOf('\n', pos)) == -1) {
                                                    lineEnd = length;
                                                }

                                                String line = "";
                                                if (pos < lineEnd) {
                                                    line = text.substring(pos, lineEnd);
                                                }

                                                // One copy of the line is stored per time tag
                                                // collected, so texts stays aligned with times. For
                                                // example, [00:10.00][00:50.00]Hi adds "Hi" twice,
                                                // at 10000 and 50000 ms.
                                                for (int k = 0; k <= extraTags; ++k) {
                                                    texts[textCount++] = line.trim();
                                                }

                                                // Jumping i to the newline lets the loop's increment
                                                // step past it, and the next '[' then resets pos.
                                                // When no '[' is left, the scan ends.
                                                i = lineEnd;
                                                extraTags = 0;
                                                if (text.indexOf('[', lineEnd) == -1) {
                                                    i = text.length();
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                end = text.indexOf(']', i);
                                if (tagCount < tagValues.length) {
                                    tagValues[tagCount++] = text.substring(i + 1, end);
                                }

                                i = end + 1;
                            }
                            break;
                        default:
                            break;
                    }
                }

                System.gc();
                // Only the filled part of each working buffer is copied, giving exact-length
                // arrays.
                lyricTexts = new String[textCount];
                System.arraycopy(texts, 0, lyricTexts, 0, lyricTexts.length);
                lyricTimes = new long[timeCount];
                System.arraycopy(times, 0, lyricTimes, 0, lyricTimes.length);
            } catch (Exception e) {
                return false;
            }

            log("读取成功!进行歌词排序...");
            sortByTime();
            log("排序完毕");
            return true;
        }
    }

    // shell sort of the lines by time, using the 3h+1 gap sequence
    static void sortByTime() {
        // The empty loop grows the gap through 1, 4, 13, 40 and so on, stopping at the first value
        // above count / 3. For 20 lines the limit is 6, so gap ends at 13 and the passes run with
        // gaps 13, 4 and 1.
        int gap = 1;
        int count = lyricTexts.length;

        for (int limit = count / 3; gap <= limit; gap = gap * 3 + 1) {
        }

        while (gap > 0) {
            for (int i = gap; i < count; ++i) {
                long time = lyricTimes[i];
                String line = lyricTexts[i];

                int j;
                int prev;
                // Times and texts shift together so each text stays with its time. The strict
                // comparison stops at an equal time instead of moving past it.
                for (j = i; (prev = j - gap) >= 0 && lyricTimes[prev] > time; j -= gap) {
                    lyricTimes[j] = lyricTimes[prev];
                    lyricTexts[j] = lyricTexts[prev];
                }

                lyricTimes[j] = time;
                lyricTexts[j] = line;
            }

            gap = (gap - 1) / 3;
        }

    }

    static void log(String message) {
        System.out.println("LRCreader@ " + message);
    }
}
