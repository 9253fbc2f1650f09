/** Decodes GB2312 bytes through the bundled table, for platforms without the charset. */
public final class GbkDecoder {

    private final char[] table = new GbTable("/gb2312.dat").table;

    public final String decode(byte[] data) {
        StringBuffer text = new StringBuffer(data.length);
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b < 0x80) {
                text.append((char) b);
            } else if (b >= 0xA1 && b <= 0xFE && i + 1 < data.length && (data[i + 1] & 0xFF) >= 0xA1) {
                // Lead B0, trail A1 give index 15*94 + 0 = 1410; ++i consumes the trail byte.
                char c = table[(b - 0xA1) * 94 + (data[++i] & 0xFF) - 0xA1];
                text.append(c == 0 ? '?' : c);
            } else {
                // Bytes 0x80-0xA0, a trailing lead byte, or a lead whose follower is below 0xA1
                // become '?', consuming one byte only.
                text.append('?');
            }
        }
        return text.toString();
    }
}
