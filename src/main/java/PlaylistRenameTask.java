/*
 * Renames a playlist's file on the device to the new name with .m3u, then moves its map entry from
 * the old path to the new one. If the shown playlist is the one renamed, its path changes as well.
 * Either way the loading state is cleared and a message gives the result.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/** Renames a playlist's file and moves its entry to the new path. */
final class PlaylistRenameTask implements Runnable {

    private final PlaylistRenameListener listener;
    private final String name;
    private final String path;

    PlaylistRenameTask(PlaylistRenameListener listener, String name, String path) {
        this.listener = listener;
        this.name = name;
        this.path = path;
    }

    public final void run() {
        Playlist playlist = listener.canvas.playlist;
        String message = " 重命名成功";
        try {
            FileConnection connection = (FileConnection) Connector.open(TextUtil.toUri(listener.folderPath));
            // FileConnection.rename takes a bare file name, so the file stays in its folder.
            connection.rename(name + ".m3u");
            connection.close();
            // The map entry moves only after the rename succeeded; a failure leaves the map as it
            // was.
            playlist.playlists.put(path, playlist.playlists.remove(listener.folderPath));
            if (listener.folderPath.equals(playlist.path)) {
                playlist.path = path;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = " 重命名失败";
        }
        // Cleared on success and on failure alike.
        PlatformInfo.loadingState = 0;
        TextUtil.showMessage(name + message, 20);
    }
}
