import java.io.IOException;

/** Checks that downloaded or cached bytes are a PNG or JPEG image. */
final class ImageDecoder {

    final byte[] decode(byte[] data) throws IOException {
        if (data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G'
                || data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 && (data[2] & 0xFF) == 0xFF) {
            return data;
        }
        throw new IOException("not an image");
    }
}
