import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The playlists, each a .m3u file of one path a line, and the one shown. */
public final class Playlist {

    /** Path of each .m3u file to its Vector of TrackInfo */
    Hashtable playlists = new Hashtable();
    /** Path of the current playlist */
    String path;
    /** The tracks shown */
    Vector tracks;
    /** The playing, else the selected track */
    TrackInfo current;
    int currentIndex;
    /** A save is due */
    boolean modified;
    /** Artist key to its Vector of tracks; not null exactly while viewMode is 1 */
    Hashtable artistGroups;
    ItemListView view;

    Playlist(ItemListView view) {
        this.view = view;
        String folder = PlatformInfo.storageRoot + "KuGou/kugouplaylist/";
        String[] files = new FileOpener().list(folder, new String[]{".m3u"}, 1);
        for (int i = 0; i < files.length; i++) {
            playlists.put(files[i], load(files[i]));
        }
        if (files.length == 0) {
            addPlaylist(folder + "默认列表.m3u");
            save();
        } else {
            select(files[0]);
        }
    }

    private static Vector load(String file) {
        Vector list = new Vector();
        try {
            int[] size = new int[1];
            InputStream in = FileOpener.open(file, size);
            byte[] data = new byte[size[0]];
            for (int n = 0; n < data.length; ) {
                n += in.read(data, n, data.length - n);
            }
            in.close();
            String text = new String(data, "UTF-8");
            for (int start = 0, end; start < text.length(); start = end + 1) {
                end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                String line = text.substring(start, end).trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    TrackInfo track = new TrackInfo(line);
                    TrackItem.loadInfo(track, false, false, true, false);
                    list.addElement(track);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Writes every playlist to its file. */
    final void save() {
        for (Enumeration e = playlists.keys(); e.hasMoreElements(); ) {
            save((String) e.nextElement());
        }
        modified = false;
    }

    /** Writes one playlist to its file, making its folder when missing. */
    final boolean save(String file) {
        Vector list = (Vector) playlists.get(file);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            text.append(((TrackInfo) list.elementAt(i)).path).append('\n');
        }
        try {
            FileOpener.save(file, text.toString().getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** An empty playlist, made current. */
    final void addPlaylist(String file) {
        playlists.put(file, new Vector());
        select(file);
    }

    final void select(String file) {
        path = file;
        artistGroups = null;
        PlatformInfo.viewMode = 0;
        tracks = (Vector) playlists.get(file);
        currentIndex = 0;
        current = tracks.isEmpty() ? null : (TrackInfo) tracks.elementAt(0);
        view.clear();
        updateView();
    }

    /** Shows the artist's group of tracks (mode 1), else all tracks of the playlist. */
    final void selectGroup(String artist, int mode) {
        Vector group = mode == 1 ? (Vector) artistGroups.get(artist) : null;
        tracks = group != null ? group : mode == 1 ? new Vector() : (Vector) playlists.get(path);
    }

    /**
     * viewMode 1 files the tracks by artistKey, else artist, and shows the current song's group;
     * viewMode 0 shows all tracks.
     */
    final void setViewMode(int mode) {
        PlatformInfo.viewMode = mode;
        artistGroups = null;
        String artist = null;
        if (mode == 1) {
            artistGroups = new Hashtable();
            Vector all = (Vector) playlists.get(path);
            for (int i = 0; i < all.size(); i++) {
                TrackInfo track = (TrackInfo) all.elementAt(i);
                String key = artistKey(track);
                if (!artistGroups.containsKey(key)) {
                    artistGroups.put(key, new Vector(5));
                }
                ((Vector) artistGroups.get(key)).addElement(track);
            }
            artist = current == null ? "" : artistKey(current);
        }
        selectGroup(artist, mode);
        view.clear();
        updateView();
    }

    private static String artistKey(TrackInfo track) {
        return track.artistKey != null ? track.artistKey : track.artist != null ? track.artist : "";
    }

    /** Makes the next (step 1) or previous (step -1) playlist in name order current. */
    final void step(int step) {
        Vector names = new Vector();
        for (Enumeration e = playlists.keys(); e.hasMoreElements(); ) {
            String name = (String) e.nextElement();
            int i = 0;
            while (i < names.size() && ((String) names.elementAt(i)).compareTo(name) < 0) {
                i++;
            }
            names.insertElementAt(name, i);
        }
        int index = names.indexOf(path) + step;
        select((String) names.elementAt((index + names.size()) % names.size()));
    }

    /** Adds the songs of the files, with their tags, to the current playlist and saves it. */
    final void addTracks(String[] files) {
        Vector list = (Vector) playlists.get(path);
        for (int i = 0; i < files.length; i++) {
            TrackInfo track = new TrackInfo(files[i]);
            if (!list.contains(track)) {
                TrackItem.loadInfo(track, false, false, true, false);
                list.addElement(track);
            }
        }
        save();
        updateView();
    }

    /** Rebuilds the list rows from tracks, keeping the selection. */
    final void updateView() {
        int selected = view.getSelectedIndex();
        view.clear();
        for (int i = 0; i < tracks.size(); i++) {
            TrackInfo track = (TrackInfo) tracks.elementAt(i);
            view.addItem(new ListItem(track.toString(), track.sortArtist != null ? track.sortArtist : track.artist, track.path));
        }
        view.setSelectedIndex(selected);
        PlatformInfo.needsRepaint = true;
    }

    /** Selects PlatformInfo.selectedIndex and asks for a repaint. */
    final void refresh() {
        view.setSelectedIndex(PlatformInfo.selectedIndex);
        PlatformInfo.needsRepaint = true;
    }
}
