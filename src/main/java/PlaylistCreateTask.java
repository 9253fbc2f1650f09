/*
 * Adds the song that was selected, if any, to the playlist stored in playlist.playlists under path
 * and refreshes the rows. It then writes that playlist's file, clears the loading state and
 * reports success or failure by name.
 */
import java.util.Vector;

/** Writes a new playlist's file holding the song that was selected. */
final class PlaylistCreateTask implements Runnable {

    private final PlaylistCreateListener listener;
    private final String path;
    private final String name;

    PlaylistCreateTask(PlaylistCreateListener listener, String path, String name) {
        this.listener = listener;
        this.path = path;
        this.name = name;
    }

    public final void run() {
        Playlist playlist = listener.canvas.playlist;
        // The playlist under path must already be in the map, or the cast result is null and the
        // add fails.
        if (listener.song != null) {
            ((Vector) playlist.playlists.get(path)).addElement(listener.song);
            playlist.updateView();
        }
        boolean saved = playlist.save(path);
        // Clearing loadingState lets PlaylistCanvas take keys again.
        PlatformInfo.loadingState = 0;
        TextUtil.showMessage(name + (saved ? " 创建成功" : " 创建失败"), 20);
    }
}
