public final class TrackInfo {

    /** the full path of the file */
    String path;
    /** file name */
    String fileName;
    /** Folder of the file */
    String folder;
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
    String genreCode;
    /** Genre name */
    String genreName;
    int trackNumber;
    int discNumber;
    String lyrics;
    boolean hidden;
    boolean selected;

    long lastPlayed;
    String uri;
    /** File size */
    long fileSize;
    long timestamp;
    
    /** Is the presence ID3 v1 tag */
    boolean hasId3v1;
    boolean flag;
    public boolean modified = false;
    
    public String extraText;
    public String extraText2;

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
        genreCode = null;
        genreName = null;
        trackNumber = -1;

        discNumber = -1;
        lyrics = null;
        lastPlayed = 0;
    }

    /**
     * Sets the file path, file name, folder path
     * @param path
     */
    public final void setPath(String path) {

        this.path = path;

        this.fileName = TextUtil.baseName(path);

        this.folder = TextUtil.getFolder(path);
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
