/*
 * Writes a 128-byte ID3v1 tag block, or v1.1 when a track number is set, at the end of an audio
 * file through a JSR-75 FileConnection, taking the fields from a TrackInfo. The file size comes
 * from the TrackInfo or, if unset, is read from the connection and stored back. An existing tag is
 * overwritten in place; otherwise the block is appended. Text is encoded with the platform
 * charset, or through GbTable when GB2312 is requested and PlatformInfo.nativeGb2312 is false.
 * Returns true only after the block is written and the stream closed.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Id3TagWriter {

    /** Writes an ID3 v1 tag block into the track's file. */
    public static boolean writeTag(TrackInfo info, String encode) {
        
        // A track without an extension is not written.
        if (info.extension == null)
            return false;

        OutputStream stream = null;
        try {
            FileConnection connection;
            
            // The connection is opened and tested in one expression; if the file is missing, the
            // connection is closed and false is returned without writing.
            if (!(connection = (FileConnection)Connector.open(TextUtil.toUri(info.path))).exists()) {
                connection.close();
                return false;
            }
            
            long file_size = info.fileSize;
            // A fileSize of 0 or less counts as unknown, so the real size is read once and cached
            // in info for later calls.
            if (file_size <= 0L) {
                file_size = connection.fileSize();
                info.fileSize = file_size;
            }
            // An existing tag occupies the last 128 bytes and is overwritten
            long size = info.hasId3v1 ? file_size - 128L : file_size;
            // Catches a file marked as having an ID3v1 tag but shorter than 128 bytes, which would
            // give a negative write offset.
            if (size < 0L) {
                connection.close();
                return false;
            }
            // openOutputStream(size) starts writing at byte offset size, so for a 1000-byte tagged
            // file the block replaces bytes 872 to 999. Only the stream is closed later.
            stream = connection.openOutputStream(size);
            connection.close();
            // Layout: "TAG" at 0, title 3, artist 33, album 63, year 93, comment 97, byte 127
            // last. Each field is cut to its slot's width.
            byte bytes[] = new byte[128];
           
            // Both branches fill the same slots; the table is used only when GB2312 is requested
            // and the platform lacks it.
            if (encode.toLowerCase().equals("gb2312") && !PlatformInfo.nativeGb2312) {
                GbTable table = new GbTable("/gb2312.dat");
                byte temp[];
                System.arraycopy(temp = table.encode("TAG"), 0, bytes, 0, temp.length);
                if (info.title != null)
                    System.arraycopy(temp = table.encode(info.title), 0, bytes, 3, Math.min(temp.length, 30));
                if (info.artist != null)
                    System.arraycopy(temp = table.encode(info.artist), 0, bytes, 33, Math.min(temp.length, 30));
                if (info.album != null)
                    System.arraycopy(temp = table.encode(info.album), 0, bytes, 63, Math.min(temp.length, 30));

                if (info.year != null)
                    System.arraycopy(temp = table.encode(info.year), 0, bytes, 93, Math.min(temp.length, 4));

                // With no track number the comment may use all 30 bytes, 97 to 126. Otherwise it
                // is cut to 28 bytes, byte 125 stays zero and byte 126 holds the number, which is
                // the ID3v1.1 layout.
                if (info.trackNumber == null) {
                    if (info.comment != null)
                        System.arraycopy(temp = table.encode(info.comment), 0, bytes, 97, Math.min(temp.length, 30));
                } else {
                    if (info.comment != null)
                        System.arraycopy(temp = table.encode(info.comment), 0, bytes, 97, Math.min(temp.length, 28));
                    bytes[125] = 0;
                    // A non-numeric trackNumber throws an uncaught NumberFormatException. The byte
                    // cast keeps the low 8 bits, so 200 is stored as -56.
                    bytes[126] = (byte)Integer.parseInt(info.trackNumber);
                }
                table.close();
            } else {
                byte temp[];
                System.arraycopy(temp = "TAG".getBytes(encode), 0, bytes, 0, temp.length);
                if (info.title != null)
                    System.arraycopy(temp = info.title.getBytes(encode), 0, bytes, 3, Math.min(temp.length, 30));

                if (info.artist != null)
                    System.arraycopy(temp = info.artist.getBytes(encode), 0, bytes, 33, Math.min(temp.length, 30));

                if (info.album != null)
                    System.arraycopy(temp = info.album.getBytes(encode), 0, bytes, 63, Math.min(temp.length, 30));

                if (info.year != null)
                    System.arraycopy(temp = info.year.getBytes(encode), 0, bytes, 93, Math.min(temp.length, 4));

                if (info.trackNumber == null) {
                    if (info.comment != null)
                        System.arraycopy(temp = info.comment.getBytes(encode), 0, bytes, 97, Math.min(temp.length, 30));
                } else {
                    if (info.comment != null)
                        System.arraycopy(temp = info.comment.getBytes(encode), 0, bytes, 97, Math.min(temp.length, 28));
                    bytes[125] = 0;
                    bytes[126] = (byte)Integer.parseInt(info.trackNumber);
                }
            }
            
            // The search runs from the last name down. An unmatched name leaves index at -1,
            // stored as byte 0xFF. With no genreName, byte 127 stays 0.
            if (info.genreName != null) {
                int index = -1;
                for (int i = Genres.names.length - 1; i >= 0; i--) {
                    if (Genres.names[i].equals(info.genreName)) {
                        index = i;
                        break;
                    }
                }
                bytes[127] = (byte)index;
            }
            // The full 128 bytes are always written, and unfilled bytes stay zero.
            stream.write(bytes);

            stream.flush();
            stream.close();
            return true;
        }
        catch (IOException ex) {
            // On an I/O error the stream is closed if it was opened, and false is returned. A
            // SecurityException from the file API also yields false.
            ex.printStackTrace();
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return false;
        }
        catch (SecurityException e) {
            return false;
        }
    }
}
