/*
 * Writes track metadata from a TrackInfo into an MP3 file on the device file system, in two ways.
 * writeId3v1 builds a fixed 128-byte block and writes it at the end of the file, over an existing
 * block when trackInfo.hasId3v1 is set. writeId3v2 builds a header plus one frame for each
 * non-empty field and writes them, followed by the rest of the original, into a file beside it. It
 * then deletes the original and renames the copy into its place. skipBytes and readFully are the
 * stream helpers for that copy, and each throws IOException if the stream ends early.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Mp3TagWriter {
    /**
     * Returns true only after the whole block is written and the connection is closed. A missing
     * file, a non-mp3 extension, a file shorter than an existing tag, or any IOException gives
     * false. An unknown encoding name in the getBytes branch throws UnsupportedEncodingException,
     * which is an IOException, so it also gives false.
     */
    public static boolean writeId3v1(TrackInfo trackInfo, String encoding) {
        // Only the extension "mp3" in any letter case is accepted.
        if (trackInfo.extension == null || !trackInfo.extension.toLowerCase().equals("mp3")) {
            return false;
        }
        // Declared outside the try so the handler can close whatever was opened before a failure.
        FileConnection fileConnection = null;
        OutputStream openOutputStream = null;
        try {
            fileConnection = (FileConnection) Connector.open(TextUtil.toUri(trackInfo.path));
            if (!fileConnection.exists()) {
                fileConnection.close();
                return false;
            }
            // A size already known in trackInfo saves a query. Otherwise the size is read from the
            // connection and cached back into trackInfo for later calls.
            long fileSize = trackInfo.fileSize;
            if (fileSize <= 0) {
                fileSize = fileConnection.fileSize();
                trackInfo.fileSize = fileSize;
            }
            // an existing ID3v1 tag occupies the last 128 bytes and gets overwritten
            if (trackInfo.hasId3v1) {
                fileSize -= 128;
            }
            // This can only happen when hasId3v1 is set on a file under 128 bytes; for example, a
            // 100-byte file gives -28.
            if (fileSize < 0) {
                fileConnection.close();
                return false;
            }
            // The stream starts at byte offset fileSize. A 5000-byte file with a tag is written
            // over bytes 4872 to 4999, while a 5000-byte file without one grows to 5128 bytes.
            openOutputStream = fileConnection.openOutputStream(fileSize);
            // The fields have fixed offsets: "TAG" at 0, then title, artist and album of 30 bytes
            // each at 3, 33 and 63, year of 4 bytes at 93, and comment of 30 bytes at 97 (28 when
            // byte 126 holds the track number). Longer values are cut; unset bytes stay zero.
            byte[] tag = new byte[128];
            // The table-based encoder is used only for GB2312 when PlatformInfo reports no native
            // support. Every other case goes through String.getBytes, and both branches fill the
            // same offsets.
            if (encoding.toLowerCase().equals("gb2312") && !PlatformInfo.nativeGb2312) {
                GbTable gbTable = new GbTable("/gb2312.dat");
                byte[] encoded = gbTable.encode("TAG");
                System.arraycopy(encoded, 0, tag, 0, encoded.length);
                // A null field is skipped and its bytes stay zero.
                if (trackInfo.title != null) {
                    encoded = gbTable.encode(trackInfo.title);
                    System.arraycopy(encoded, 0, tag, 3, Math.min(encoded.length, 30));
                }
                if (trackInfo.artist != null) {
                    encoded = gbTable.encode(trackInfo.artist);
                    System.arraycopy(encoded, 0, tag, 33, Math.min(encoded.length, 30));
                }
                if (trackInfo.album != null) {
                    encoded = gbTable.encode(trackInfo.album);
                    System.arraycopy(encoded, 0, tag, 63, Math.min(encoded.length, 30));
                }
                if (trackInfo.year != null) {
                    encoded = gbTable.encode(trackInfo.year);
                    System.arraycopy(encoded, 0, tag, 93, Math.min(encoded.length, 4));
                }
                if (trackInfo.trackNumber == null) {
                    if (trackInfo.comment != null) {
                        encoded = gbTable.encode(trackInfo.comment);
                        System.arraycopy(encoded, 0, tag, 97, Math.min(encoded.length, 30));
                    }
                } else {
                    if (trackInfo.comment != null) {
                        encoded = gbTable.encode(trackInfo.comment);
                        System.arraycopy(encoded, 0, tag, 97, Math.min(encoded.length, 28));
                    }
                    // A zero at 125 followed by a value at 126 is the ID3v1.1 layout. A
                    // non-numeric trackNumber throws NumberFormatException, which the IOException
                    // handler does not catch.
                    tag[125] = (byte) 0;
                    // The cast keeps only the low 8 bits, so a track number of 300 is stored as
                    // 44.
                    tag[126] = (byte) Integer.parseInt(trackInfo.trackNumber);
                }
                // The table is released once every field has been encoded.
                gbTable.close();
            } else {
                byte[] bytes = "TAG".getBytes(encoding);
                System.arraycopy(bytes, 0, tag, 0, bytes.length);
                if (trackInfo.title != null) {
                    bytes = trackInfo.title.getBytes(encoding);
                    System.arraycopy(bytes, 0, tag, 3, Math.min(bytes.length, 30));
                }
                if (trackInfo.artist != null) {
                    bytes = trackInfo.artist.getBytes(encoding);
                    System.arraycopy(bytes, 0, tag, 33, Math.min(bytes.length, 30));
                }
                if (trackInfo.album != null) {
                    bytes = trackInfo.album.getBytes(encoding);
                    System.arraycopy(bytes, 0, tag, 63, Math.min(bytes.length, 30));
                }
                if (trackInfo.year != null) {
                    bytes = trackInfo.year.getBytes(encoding);
                    System.arraycopy(bytes, 0, tag, 93, Math.min(bytes.length, 4));
                }
                if (trackInfo.trackNumber == null) {
                    if (trackInfo.comment != null) {
                        bytes = trackInfo.comment.getBytes(encoding);
                        System.arraycopy(bytes, 0, tag, 97, Math.min(bytes.length, 30));
                    }
                } else {
                    if (trackInfo.comment != null) {
                        bytes = trackInfo.comment.getBytes(encoding);
                        System.arraycopy(bytes, 0, tag, 97, Math.min(bytes.length, 28));
                    }
                    tag[125] = (byte) 0;
                    tag[126] = (byte) Integer.parseInt(trackInfo.trackNumber);
                }
            }
            // Genres are matched by exact name, scanning from the last index down, so with
            // duplicate names the highest index wins. A name that isn't found leaves -1, which is
            // stored as byte 0xFF. A null genreName keeps the byte at zero.
            if (trackInfo.genreName != null) {
                int genreIndex = -1;
                for (int j = Genres.names.length - 1; j >= 0; j--) {
                    String name = Genres.names[j];
                    if (name.equals(trackInfo.genreName)) {
                        genreIndex = j;
                        break;
                    }
                }
                tag[127] = (byte) genreIndex;
            }
            // All 128 bytes are written even when fields are empty, so the block always has the
            // same length.
            openOutputStream.write(tag);
            openOutputStream.flush();
            openOutputStream.close();
            fileConnection.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (openOutputStream != null) {
                    openOutputStream.close();
                }
                if (fileConnection != null) {
                    fileConnection.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Rebuilds the file as a new ID3v2 tag followed by the original data minus its first
     * trackInfo.id3v2Length bytes. The result goes into a temporary file, which then replaces the
     * original.
     */
    public final boolean writeId3v2(TrackInfo trackInfo, String encoding) {
        if (trackInfo.extension == null || !trackInfo.extension.toLowerCase().equals("mp3")) {
            return false;
        }
        byte[] titleFrame = null;
        byte[] artistFrame = null;
        byte[] albumFrame = null;
        byte[] yearFrame = null;
        byte[] genreFrame = null;
        byte[] commentFrame = null;
        byte[] titleBytes = null;
        byte[] artistBytes = null;
        byte[] albumBytes = null;
        byte[] yearBytes = null;
        byte[] commentBytes = null;
        byte[] genreBytes = null;
        int titleLength = 0;
        int artistLength = 0;
        int albumLength = 0;
        int yearLength = 0;
        int commentLength = 0;
        int genreLength = 0;
        // Each field is encoded once, before any file is touched, so an unknown encoding returns
        // false with nothing changed. A null or empty field leaves its length at zero, and a zero
        // length is what leaves its frame out below.
        try {
            if (trackInfo.title != null) {
                titleBytes = trackInfo.title.getBytes(encoding);
                titleLength = titleBytes.length;
            }
            if (trackInfo.artist != null) {
                artistBytes = trackInfo.artist.getBytes(encoding);
                artistLength = artistBytes.length;
            }
            if (trackInfo.album != null) {
                albumBytes = trackInfo.album.getBytes(encoding);
                albumLength = albumBytes.length;
            }
            if (trackInfo.year != null) {
                yearBytes = trackInfo.year.getBytes(encoding);
                yearLength = yearBytes.length;
            }
            if (trackInfo.comment != null) {
                commentBytes = trackInfo.comment.getBytes(encoding);
                commentLength = commentBytes.length;
            }
            if (trackInfo.genreName != null) {
                genreBytes = trackInfo.genreName.getBytes(encoding);
                genreLength = genreBytes.length;
            }
        } catch (Exception e) {
            return false;
        }
        // tagSize counts the bytes after the 10-byte header. Each text frame adds 11 bytes of
        // frame header and encoding byte plus its text, and the comment frame adds 15. For
        // example, the title "Hi" in a one-byte encoding plus a 4-byte year gives 13 + 15 = 28.
        int tagSize = 0;
        if (titleLength != 0) {
            titleFrame = new byte[11];
            tagSize += titleBytes.length + titleFrame.length;
        }
        if (artistLength != 0) {
            artistFrame = new byte[11];
            tagSize += artistBytes.length + artistFrame.length;
        }
        if (albumLength != 0) {
            albumFrame = new byte[11];
            tagSize += albumBytes.length + albumFrame.length;
        }
        if (yearLength != 0) {
            yearFrame = new byte[11];
            tagSize += yearBytes.length + yearFrame.length;
        }
        if (genreLength != 0) {
            genreFrame = new byte[11];
            tagSize += genreBytes.length + genreFrame.length;
        }
        if (commentLength != 0) {
            commentFrame = new byte[15];
            tagSize += commentBytes.length + commentFrame.length;
        }
        byte[] header = new byte[10];
        header[0] = (byte) 73;
        header[1] = (byte) 68;
        header[2] = (byte) 51;
        header[3] = (byte) 3;
        header[4] = (byte) 0;
        header[5] = (byte) 0;
        header[6] = (byte) 0;
        header[7] = (byte) 0;
        header[8] = (byte) 0;
        header[9] = (byte) 0;
        // tag size is stored as a syncsafe integer, 7 bits per byte
        header[6] = (byte) (header[6] | (((byte) (tagSize >> 21)) & Byte.MAX_VALUE));
        header[7] = (byte) (header[7] | (((byte) (tagSize >> 14)) & Byte.MAX_VALUE));
        header[8] = (byte) (header[8] | (((byte) (tagSize >> 7)) & Byte.MAX_VALUE));
        header[9] = (byte) (header[9] | (((byte) tagSize) & Byte.MAX_VALUE));
        // Frame layout: four identifier bytes, a 4-byte size as plain big-endian bytes (not 7-bit
        // groups), then two zero flag bytes. Byte 10 stays zero and is the extra byte counted by
        // the increment, so a 5-byte title gets size 6.
        if (titleLength != 0) {
            titleLength++;
            titleFrame[0] = (byte) 84;
            titleFrame[1] = (byte) 73;
            titleFrame[2] = (byte) 84;
            titleFrame[3] = (byte) 50;
            titleFrame[4] = (byte) 0;
            titleFrame[5] = (byte) 0;
            titleFrame[6] = (byte) 0;
            titleFrame[7] = (byte) 0;
            titleFrame[4] = (byte) (titleFrame[4] | (titleLength >> 24));
            titleFrame[5] = (byte) (titleFrame[5] | (titleLength >> 16));
            titleFrame[6] = (byte) (titleFrame[6] | (titleLength >> 8));
            titleFrame[7] = (byte) (titleFrame[7] | titleLength);
            titleFrame[8] = (byte) 0;
            titleFrame[9] = (byte) 0;
            titleFrame[10] = (byte) 0;
        }
        // Same layout as the title frame, with its own identifier and the artist text.
        if (artistLength != 0) {
            artistLength++;
            artistFrame[0] = (byte) 84;
            artistFrame[1] = (byte) 80;
            artistFrame[2] = (byte) 69;
            artistFrame[3] = (byte) 49;
            artistFrame[4] = (byte) 0;
            artistFrame[5] = (byte) 0;
            artistFrame[6] = (byte) 0;
            artistFrame[7] = (byte) 0;
            artistFrame[4] = (byte) (artistFrame[4] | (artistLength >> 24));
            artistFrame[5] = (byte) (artistFrame[5] | (artistLength >> 16));
            artistFrame[6] = (byte) (artistFrame[6] | (artistLength >> 8));
            artistFrame[7] = (byte) (artistFrame[7] | artistLength);
            artistFrame[8] = (byte) 0;
            artistFrame[9] = (byte) 0;
            artistFrame[10] = (byte) 0;
        }
        // Same layout again, for the album text.
        if (albumLength != 0) {
            albumLength++;
            albumFrame[0] = (byte) 84;
            albumFrame[1] = (byte) 65;
            albumFrame[2] = (byte) 76;
            albumFrame[3] = (byte) 66;
            albumFrame[4] = (byte) 0;
            albumFrame[5] = (byte) 0;
            albumFrame[6] = (byte) 0;
            albumFrame[7] = (byte) 0;
            albumFrame[4] = (byte) (albumFrame[4] | (albumLength >> 24));
            albumFrame[5] = (byte) (albumFrame[5] | (albumLength >> 16));
            albumFrame[6] = (byte) (albumFrame[6] | (albumLength >> 8));
            albumFrame[7] = (byte) (albumFrame[7] | albumLength);
            albumFrame[8] = (byte) 0;
            albumFrame[9] = (byte) 0;
            albumFrame[10] = (byte) 0;
        }
        // Same layout again, for the year text.
        if (yearLength != 0) {
            yearLength++;
            yearFrame[0] = (byte) 84;
            yearFrame[1] = (byte) 89;
            yearFrame[2] = (byte) 69;
            yearFrame[3] = (byte) 82;
            yearFrame[4] = (byte) 0;
            yearFrame[5] = (byte) 0;
            yearFrame[6] = (byte) 0;
            yearFrame[7] = (byte) 0;
            yearFrame[4] = (byte) (yearFrame[4] | (yearLength >> 24));
            yearFrame[5] = (byte) (yearFrame[5] | (yearLength >> 16));
            yearFrame[6] = (byte) (yearFrame[6] | (yearLength >> 8));
            yearFrame[7] = (byte) (yearFrame[7] | yearLength);
            yearFrame[8] = (byte) 0;
            yearFrame[9] = (byte) 0;
            yearFrame[10] = (byte) 0;
        }
        if (commentLength != 0) {
            // encoding byte, language code and empty description precede the text
            commentLength += 5;
            commentFrame[0] = (byte) 67;
            commentFrame[1] = (byte) 79;
            commentFrame[2] = (byte) 77;
            commentFrame[3] = (byte) 77;
            commentFrame[4] = (byte) 0;
            commentFrame[5] = (byte) 0;
            commentFrame[6] = (byte) 0;
            commentFrame[7] = (byte) 0;
            commentFrame[4] = (byte) (commentFrame[4] | (commentLength >> 24));
            commentFrame[5] = (byte) (commentFrame[5] | (commentLength >> 16));
            commentFrame[6] = (byte) (commentFrame[6] | (commentLength >> 8));
            commentFrame[7] = (byte) (commentFrame[7] | commentLength);
            // Bytes 10 to 14 are the five extra bytes counted above. All of them stay zero, so the
            // language code is written as three zero bytes.
            commentFrame[8] = (byte) 0;
            commentFrame[9] = (byte) 0;
            commentFrame[10] = (byte) 0;
            commentFrame[11] = (byte) 0;
            commentFrame[12] = (byte) 0;
            commentFrame[13] = (byte) 0;
            commentFrame[14] = (byte) 0;
        }
        // This frame is built after the comment frame but written last. It carries genreName as
        // text, not the numeric index that writeId3v1 stores.
        if (genreLength != 0) {
            genreLength++;
            genreFrame[0] = (byte) 84;
            genreFrame[1] = (byte) 67;
            genreFrame[2] = (byte) 79;
            genreFrame[3] = (byte) 78;
            genreFrame[4] = (byte) 0;
            genreFrame[5] = (byte) 0;
            genreFrame[6] = (byte) 0;
            genreFrame[7] = (byte) 0;
            genreFrame[4] = (byte) (genreFrame[4] | (genreLength >> 24));
            genreFrame[5] = (byte) (genreFrame[5] | (genreLength >> 16));
            genreFrame[6] = (byte) (genreFrame[6] | (genreLength >> 8));
            genreFrame[7] = (byte) (genreFrame[7] | genreLength);
            genreFrame[8] = (byte) 0;
            genreFrame[9] = (byte) 0;
            genreFrame[10] = (byte) 0;
        }
        // Declared outside the try so the handler can close whichever of them were opened.
        FileConnection fileConnection = null;
        FileConnection tempConnection = null;
        InputStream openInputStream = null;
        OutputStream openOutputStream = null;
        try {
            String path = trackInfo.path;
            // The original must be deletable later.
            fileConnection = (FileConnection) Connector.open(TextUtil.toUri(path), Connector.READ_WRITE);
            openInputStream = fileConnection.openInputStream();
            long fileSize = fileConnection.fileSize();
            // The copy goes beside the original, under the same URI with "1" appended. It is
            // created if absent and truncated to zero, so data left over from an earlier failed
            // run can't trail the new content.
            tempConnection = (FileConnection) Connector.open(new StringBuffer().append(TextUtil.toUri(path)).append("1").toString(), Connector.READ_WRITE);
            if (!tempConnection.exists()) {
                tempConnection.create();
            }
            tempConnection.truncate(0);
            openOutputStream = tempConnection.openOutputStream();
            // Frames are written in a fixed order: title, artist, album, year, comment, genre.
            // Each is its header bytes followed by its text.
            openOutputStream.write(header);
            if (titleLength != 0) {
                openOutputStream.write(titleFrame);
                openOutputStream.write(titleBytes);
            }
            if (artistLength != 0) {
                openOutputStream.write(artistFrame);
                openOutputStream.write(artistBytes);
            }
            if (albumLength != 0) {
                openOutputStream.write(albumFrame);
                openOutputStream.write(albumBytes);
            }
            if (yearLength != 0) {
                openOutputStream.write(yearFrame);
                openOutputStream.write(yearBytes);
            }
            if (commentLength != 0) {
                openOutputStream.write(commentFrame);
                openOutputStream.write(commentBytes);
            }
            if (genreLength != 0) {
                openOutputStream.write(genreFrame);
                openOutputStream.write(genreBytes);
            }
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // The first trackInfo.id3v2Length bytes of the original are dropped, and only the rest
            // follows the new tag.
            long remaining = fileSize - trackInfo.id3v2Length;
            skipBytes(openInputStream, trackInfo.id3v2Length);
            // Copies the data in 5120-byte chunks, then one smaller chunk sized to what is left.
            // For example, 12000 remaining bytes go as 5120, 5120 and 1760. When remaining is zero
            // or less, nothing after the tag is copied.
            byte[] chunk = new byte[5120];
            while (remaining > 0) {
                if (remaining >= ((long) 5120)) {
                    readFully(openInputStream, chunk);
                    openOutputStream.write(chunk);
                    remaining -= (long) chunk.length;
                } else {
                    byte[] lastChunk = new byte[((int) remaining)];
                    readFully(openInputStream, lastChunk);
                    openOutputStream.write(lastChunk);
                    remaining = 0;
                }
            }
            openOutputStream.flush();
            openOutputStream.close();
            openInputStream.close();
            // The original is deleted only after the copy is complete and its stream closed. From
            // here until the rename, the data exists only under the temporary name. fileConnection
            // is cleared so the handler won't close it a second time.
            fileConnection.delete();
            fileConnection.close();
            fileConnection = null;
            // The copy takes the original's name, fileName plus "." plus extension.
            StringBuffer stringBuffer = new StringBuffer().append(trackInfo.fileName).append(".");
            // FileConnection.rename takes a plain name in the same directory, which is why only
            // fileName and extension are passed.
            tempConnection.rename(stringBuffer.append(trackInfo.extension).toString());
            tempConnection.close();
            return true;
        } catch (Exception e) {
            // Any exception ends up here, including runtime ones such as those from the copy loop.
            e.printStackTrace();
            // Both streams and connections are closed on failure, but the temporary file is not
            // removed.
            try {
                if (openInputStream != null) {
                    openInputStream.close();
                }
                if (openOutputStream != null) {
                    openOutputStream.close();
                }
                if (fileConnection != null) {
                    fileConnection.close();
                }
                if (tempConnection != null) {
                    tempConnection.close();
                }
            } catch (Exception closeError) {
                System.out.println("exception when close");
                closeError.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Discards exactly count bytes by reading them into a scratch 10240-byte buffer, because a
     * single read may return fewer bytes than asked for. Each request is capped at one buffer's
     * worth of what is left. If the stream ends before count is reached, IOException is thrown.
     */
    private static void skipBytes(InputStream inputStream, long count) throws IOException {
        byte[] buffer = new byte[10240];
        long remaining = 0;
        // The first read uses the same size rule outside the loop, so one read always happens.
        // With count 0 it asks for zero bytes, which returns 0 and leaves nothing to skip.
        if (count > ((long) buffer.length)) {
            long read = (long) inputStream.read(buffer, 0, buffer.length);
            if (read == -1) {
                throw new IOException("eof when skipbytes");
            }
            remaining = count - read;
        } else {
            long read = (long) inputStream.read(buffer, 0, (int) count);
            if (read == -1) {
                throw new IOException("eof when skipbytes");
            }
            remaining = count - read;
        }
        while (remaining > 0) {
            if (remaining > ((long) buffer.length)) {
                long read = (long) inputStream.read(buffer, 0, buffer.length);
                if (read == -1) {
                    throw new IOException("eof when skipbytes");
                }
                remaining -= read;
            } else {
                long read = (long) inputStream.read(buffer, 0, (int) remaining);
                if (read == -1) {
                    throw new IOException("eof when skipbytes");
                }
                remaining -= read;
            }
        }
    }

    /**
     * Fills buffer completely, looping because read may return fewer bytes than requested. Each
     * later read targets the unfilled tail starting at offset. If the stream ends first,
     * IOException is thrown, so the copy in writeId3v2 fails when the file is shorter than the
     * size it reported.
     */
    private static void readFully(InputStream inputStream, byte[] buffer) throws IOException {
        long read = (long) inputStream.read(buffer, 0, (int) ((long) buffer.length));
        if (read == -1) {
            throw new IOException("eof when skipbytes");
        }
        long offset = read + 0;
        while (offset < ((long) buffer.length)) {
            read = (long) inputStream.read(buffer, (int) offset, (int) (((long) buffer.length) - offset));
            if (read == -1) {
                throw new IOException("eof when skipbytes");
            }
            offset += read;
        }
    }
}
