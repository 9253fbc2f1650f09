import java.io.UnsupportedEncodingException;

/** Encodes text for a URL query. */
final class UrlEncoder {

    /** %XX of the text's bytes in enc, but letters, digits and .-*_ */
    static String encode(String text, String enc) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(enc);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || ".-*_".indexOf(b) != -1) {
                out.append((char) b);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }
}
