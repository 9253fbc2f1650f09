/*
 * Has two roles. Instances are drawable rows that pair an optional icon with a title, laid out
 * once in the constructor. Static helpers fill TrackInfo objects from audio files: loadInfo
 * chooses metadata readers by extension and copies their fields across, and readDuration asks an
 * MMAPI Player for the length. hasFile and parseNameParts build on loadInfo to get a song and
 * singer name, and parseNameParts falls back to the file name.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class TrackItem {

    /**
     * title is what draw paints. displayName is kept separately and falls back to title when none
     * is given.
     */
    String title;
    String displayName;
    /**
     * titleY and iconY are vertical offsets that center the shorter of icon and text within the
     * row height. They stay 0 unless both an icon and a title are present.
     */
    private int titleY;
    private Image icon;
    private int iconY;
    Font font;
    int color;
    /**
     * totalWidth is the icon width plus the title width, and height is the larger of the icon and
     * font heights.
     */
    private int totalWidth;
    int height;
    boolean highlighted;

    public TrackItem(UiContext context, String title, String displayName, Image icon) {
        this.title = title;
        if (displayName == null) {
            this.displayName = title;
        } else {
            this.displayName = displayName;
        }

        this.icon = icon;
        // The font comes from the shared Resources tables and color starts at 0. Both are package
        // fields that draw reads on each call.
        this.font = Resources.fonts[Resources.fontIndex[0]];
        this.color = 0;
        this.highlighted = false;
        TrackItem item = this;
        this.totalWidth = 0;
        item.height = 0;
        if (item.icon != null) {
            item.totalWidth += item.icon.getWidth();
            item.height = item.icon.getHeight();
            if (item.title != null) {
                // With a 16-pixel icon and a 12-pixel font, 16 > 12 gives iconY 0. With a 20-pixel
                // font, iconY is (20 - 16) / 2 = 2, computed before height takes the font into
                // account.
                item.iconY = item.height > item.font.getHeight() ? 0 : Math.abs(item.font.getHeight() - item.height) / 2;
            }
        }

        if (item.title != null) {
            item.totalWidth += item.font.stringWidth(item.title);
            item.height = Math.max(item.font.getHeight(), item.height);
            if (item.icon != null) {
                // Continuing the 16/12 case, height is 16 and titleY is |12 - 16| / 2 = 2. In the
                // 16/20 case, height becomes 20 and titleY is 0.
                item.titleY = item.font.getHeight() > item.height ? 0 : Math.abs(item.font.getHeight() - item.height) / 2;
            }
        }

    }

    /**
     * Paints the icon at x and the title just right of it, using the constructor's offsets. Anchor
     * 20 is Graphics.TOP | Graphics.LEFT, so y is the row's top edge. With neither icon nor title
     * it draws nothing.
     */
    public final void draw(int x, int y, Graphics graphics) {
        int iconWidth;
        if (this.icon != null) {
            graphics.drawImage(this.icon, x, y + this.iconY, 20);
            iconWidth = this.icon.getWidth();
        } else if (this.title == null) {
            return;
        } else {
            iconWidth = 0;
        }

        x += iconWidth;
        if (this.title != null) {
            graphics.setFont(this.font);
            graphics.setColor(this.color);
            graphics.drawString(this.title, x, y + this.titleY, 20);
        }
    }

    /**
     * Leaves every field at its default, including a null font.
     */
    public TrackItem() {
    }

    /**
     * Picks a reader by track.extension, lowercased and used as the file type (mp3, wma, wav,
     * anything else). The return value is that of the last reader run.
     */
    public static boolean loadInfo(TrackInfo track, boolean readExtended, boolean secondFlag, boolean thirdFlag, boolean fourthFlag) {
        // Nothing is read when track or its path is null.
        if (!readInfoCheck(track)) {
            return false;
        } else {
            boolean result = false;
            String type;
            if ((type = track.extension.toLowerCase()).equals("mp3")) {
                Mp3InfoReader mp3Reader;
                // mp3 fields are copied whatever read returned. The extended block is copied only
                // when readExtended was also passed to the reader.
                result = (mp3Reader = new Mp3InfoReader()).read(track.path, readExtended, 1, false);
                track.title = mp3Reader.title;
                track.artist = mp3Reader.artist;
                track.album = mp3Reader.album;
                track.year = mp3Reader.year;
                track.comment = mp3Reader.comment;
                track.trackNumber = mp3Reader.trackNumber;
                track.genreName = mp3Reader.genreName;
                track.fileSize = mp3Reader.fileSize;
                track.id3v2Length = mp3Reader.id3v2Length;
                if (readExtended) {
                    track.copyright = mp3Reader.copyright;
                    track.original = mp3Reader.original;
                    track.wmVersion = mp3Reader.wmVersion;
                    track.sampleRate = mp3Reader.sampleRate;
                    track.channelMode = mp3Reader.channelMode;
                    track.bitrate = mp3Reader.bitrate;
                    track.vbr = mp3Reader.vbr;
                }

                track.hasId3v1 = mp3Reader.hasId3v1;
            } else if (type.equals("wma")) {
                GenericInfoReader genericReader;
                // hasId3v1 is set here only if the generic read succeeds. Otherwise track keeps
                // its earlier value, which then decides the branch below.
                if ((result = (genericReader = new GenericInfoReader()).read(track.path))) {
                    track.title = genericReader.title;
                    track.artist = genericReader.artist;
                    track.album = genericReader.album;
                    track.year = genericReader.year;
                    track.comment = genericReader.comment;
                    track.trackNumber = genericReader.trackNumber;
                    track.genreName = genericReader.genreName;
                    track.hasId3v1 = genericReader.hasId3v1;
                }

                // For wma this reader always runs. Its tag fields replace the generic ones only
                // when no ID3v1 flag is set, but its size, WM version, sample rate, channel mode and bitrate are
                // always taken.
                TagFallbackReader fallbackReader;
                result = (fallbackReader = new TagFallbackReader()).read(track.path);
                if (!track.hasId3v1) {
                    track.title = fallbackReader.title;
                    track.artist = fallbackReader.artist;
                    track.album = fallbackReader.album;
                    track.year = fallbackReader.year;
                    track.comment = fallbackReader.comment;
                    track.trackNumber = fallbackReader.trackNumber;
                    track.genreName = fallbackReader.genreName;
                }

                track.fileSize = fallbackReader.fileSize;
                track.wmVersion = fallbackReader.wmVersion;
                track.sampleRate = fallbackReader.sampleRate;
                track.channelMode = fallbackReader.channelMode;
                track.bitrate = fallbackReader.bitrate;
            } else {
                GenericInfoReader genericReader;
                if (type.equals("wav")) {
                    // For wav, tag fields come from the generic reader only if it succeeds. Audio
                    // properties always come from WavInfoReader, whose result is the one returned.
                    if ((result = (genericReader = new GenericInfoReader()).read(track.path))) {
                        track.title = genericReader.title;
                        track.artist = genericReader.artist;
                        track.album = genericReader.album;
                        track.year = genericReader.year;
                        track.comment = genericReader.comment;
                        track.trackNumber = genericReader.trackNumber;
                        track.genreName = genericReader.genreName;
                        track.hasId3v1 = genericReader.hasId3v1;
                    }

                    WavInfoReader wavReader = new WavInfoReader();
                    result = wavReader.read(track.path);
                    track.fileSize = wavReader.fileSize;
                    track.sampleRate = wavReader.sampleRate;
                    track.channelMode = wavReader.channelMode;
                    track.bitrate = wavReader.bitrate;
                } else {
                    // Any other extension uses only the generic reader, and all its fields,
                    // including fileSize and hasId3v1, are copied even when read fails.
                    result = (genericReader = new GenericInfoReader()).read(track.path);
                    track.title = genericReader.title;
                    track.artist = genericReader.artist;
                    track.album = genericReader.album;
                    track.year = genericReader.year;
                    track.comment = genericReader.comment;
                    track.trackNumber = genericReader.trackNumber;
                    track.genreName = genericReader.genreName;
                    track.fileSize = genericReader.fileSize;
                    track.hasId3v1 = genericReader.hasId3v1;
                }
            }

            return result;
        }
    }

    /**
     * Fills track.duration by opening the file in an MMAPI Player. Any exception is printed and
     * leaves duration unchanged.
     */
    public static void readDuration(TrackInfo track, int mode, boolean ignored) {
        if (readInfoCheck(track)) {
            Player player = null;

            try {
                // Mode 0 feeds a stream with a MIME type derived from the extension, and mode 1
                // passes a URL. Other modes fail at the null check below.
                switch (mode) {
                    case 0:
                        InputStream stream;
                        if ((stream = FileOpener.open(track.path, null)) == null) {
                            throw new Exception("读取文件失败!");
                        }

                        player = Manager.createPlayer(stream, TextUtil.mimeOf(track.extension));
                        break;
                    case 1:
                        player = Manager.createPlayer(TextUtil.toUri(track.path));
                        break;
                    default:
                        break;
                }

                if (player == null) {
                    throw new Exception("播放器创建失败!");
                }

                // The player is realized and prefetched before the duration is read. It is then
                // deallocated and closed so it stops holding the media.
                player.realize();
                player.prefetch();
                // MMAPI reports duration in microseconds, or -1 when unknown. The value is stored
                // in duration.
                track.duration = player.getDuration();
                player.deallocate();
                player.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Only a player that was actually created is closed here.
                if (player != null) {
                    player.close();
                }
            }

        }
    }

    /**
     * Reports whether song and singer names could be obtained, loading tag data into a fresh
     * TrackInfo without extended fields. A failed load leaves namesLoaded false, so the next call
     * tries again.
     */
    public static boolean hasFile(TrackInfo track) {
        // namesLoaded marks that songName and singerName are already filled, so the file is read
        // only once.
        if (track.namesLoaded) {
            return true;
        } else {
            TrackInfo info;
            if (loadInfo(info = new TrackInfo(track.path), false, false, true, false)) {
                track.songName = info.title;
                // A stored sortArtist value takes precedence over the tag artist.
                track.singerName = track.sortArtist != null ? track.sortArtist : info.artist;
                System.out.println(String.valueOf(track.songName) + " - " + track.singerName);
                track.namesLoaded = true;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * True only when both track and its path are non-null. Every static reader above checks this
     * first.
     */
    static boolean readInfoCheck(TrackInfo track) {
        if (track == null) {
            return false;
        }
        if (track.path == null) {
            return false;
        }

        return true;
    }

    /**
     * Returns {title, artist} with no null elements. It tries sortTitle and sortArtist first, then
     * tag data, then the file name.
     */
    public static String[] parseNameParts(TrackInfo track, boolean ignored) {
        String title = track.sortTitle;
        String artist = track.sortArtist;
        System.out.println("#:" + title + "," + artist);
        // sortTitle and sortArtist are kept only if both are set; if either is null, both are
        // replaced. The replacement is read fresh unless namesLoaded shows that songName and
        // singerName already hold it. Whatever loadInfo leaves in the fresh TrackInfo is used,
        // whether or not it returned true.
        if (title == null || artist == null) {
            if (!track.namesLoaded) {
                TrackInfo info;
                loadInfo(info = new TrackInfo(track.path), false, false, true, false);
                title = info.title;
                artist = info.artist;
            } else {
                title = track.songName;
                artist = track.singerName;
            }
        }

        // fall back to "artist - title" taken from the file name
        if ((title == null || title.length() == 0) && (artist == null || artist.length() == 0)) {
            // Separators are tried in order: ASCII '-', full-width '－', then a space, each at its
            // first occurrence. For the name "Singer-My Song" the split is at 6, giving artist
            // "Singer" and title "My Song", and "Singer My Song" splits at its space the same way.
            // A name with none of them becomes the title, with an empty artist.
            String name = TextUtil.baseName(track.path);
            int split;
            if ((split = name.indexOf('-')) == -1) {
                split = name.indexOf('－');
            }

            if (split == -1) {
                split = name.indexOf(' ');
            }

            if (split != -1) {
                title = name.substring(split + 1).trim();
                artist = name.substring(0, split).trim();
            } else {
                title = name;
                artist = "";
            }
        }

        // When only one of title and artist was null or empty, the file name is not consulted, and
        // the missing one ends up as an empty string.
        if (title == null) {
            title = "";
        }

        if (artist == null) {
            artist = "";
        }

        return new String[]{title, artist};
    }
}
