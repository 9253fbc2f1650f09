import java.io.InputStream;

/** Reads the format chunk of a RIFF WAVE file. */
public final class WavInfoReader extends GenericInfoReader {

    public boolean read(String path) {
        try {
            int[] size = new int[1];
            InputStream in = FileOpener.open(path, size);
            if (in == null) {
                return false;
            }
            fileSize = size[0];
            byte[] b = new byte[16];
            boolean wave = fill(in, b, 0, 12) == 12 && new String(b, 0, 4).equals("RIFF") && new String(b, 8, 4).equals("WAVE");
            // chunks: id, little-endian size, data padded to an even length
            while (wave && fill(in, b, 0, 8) == 8) {
                long length = le(b, 4, 4);
                if (new String(b, 0, 4).equals("fmt ") && fill(in, b, 0, 16) == 16) {
                    // format, channels, samples per second, bytes per second
                    channelMode = channels((int) le(b, 2, 2));
                    sampleRate = (int) le(b, 4, 4);
                    bitrate = (int) (le(b, 8, 4) * 8 / 1000);
                    break;
                }
                skip(in, length + (length & 1));
            }
            in.close();
            return wave;
        } catch (Exception e) {
            return false;
        }
    }
}
