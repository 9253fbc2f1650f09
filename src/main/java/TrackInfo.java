public final class TrackInfo {

    /** the full path of the file */
    String path;
    /** file name */
    String fileName;
    /** Extension of the file, without the dot */
    String extension;
    /** Title of the track */
    String title;
    String sortTitle;
    /** Artist of the track */
    String artist;
    String sortArtist;
    /** Key of the artist group the track is filed under */
    String artistKey;
    /** Album of the track */
    String album;
    /** Year of the track */
    String year;
    /** ID3 v1 comment */
    String comment;
    /** Track number, as ID3v1.1 byte 126 holds it */
    String trackNumber;
    /** Genre name */
    String genreName;
    /** Bitrate in kbps, sample rate in Hz and channel mode of the audio */
    int bitrate;
    int sampleRate;
    String channelMode;
    /** MPEG copyright and original bits */
    boolean copyright;
    boolean original;

    /** Duration in microseconds */
    long duration;
    /** WMFSDKVersion of a WMA file */
    String wmVersion;
    /** File size */
    long fileSize;
    /** Length of the ID3v2 tag with its header */
    long id3v2Length;
    
    /** Is the presence ID3 v1 tag */
    boolean hasId3v1;
    /** VBR: a Xing, Info or VBRI header in the first frame */
    boolean vbr;
    /** songName and singerName are filled */
    public boolean namesLoaded = false;
    
    /** The song's name and singer as submitted */
    public String songName;
    public String singerName;

    /**
     * Constructor
     * @param path
     */
    public TrackInfo(String path) {

        this.reset(path);
    }

    /** Parameterless constructor */
    public TrackInfo() {

    }

    /**
     * Reset object information
     * @param path
     */
    public final void reset(String path) {
        // sortTitle, sortArtist, fileSize, hasId3v1 and the other fields not listed keep their
        // previous values.
        setPath(path);
        title = null;
        artist = null;
        album = null;
        year = null;
        comment = null;
        trackNumber = null;
        genreName = null;
        bitrate = -1;

        sampleRate = -1;
        channelMode = null;
        duration = 0;
    }

    /**
     * Sets the file path, file name, extension
     * @param path
     */
    public final void setPath(String path) {

        this.path = path;

        this.fileName = TextUtil.baseName(path);

        this.extension = TextUtil.getExtension(path);
    }


    /**
     * Two tracks are equal when their paths match. The other object's path must be non-null.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof TrackInfo) {

            TrackInfo info = (TrackInfo)obj;
            return info.path.equals(this.path);
        } else {
            return false;
        }
    }


    public final String toString() {
        // Falls back to the file name when there is no title.
        return title != null ? title : fileName;
    }
}
