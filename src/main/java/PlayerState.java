import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** The track being played and the MMAPI player that plays it. */
public final class PlayerState implements PlayerListener {

    TrackInfo track;
    boolean playing;
    Player player;

    /** Plays the track, or pauses and resumes it when it is the one already playing. */
    final void toggle(TrackInfo song) throws Exception {
        if (song.equals(track)) {
            if (playing) {
                player.stop();
            } else {
                player.start();
            }
            playing = !playing;
            return;
        }
        if (player != null) {
            player.close();
            player = null;
            playing = false;
            track = null;
        }
        player = Manager.createPlayer(FileOpener.open(song.path, null), TextUtil.mimeOf(song.extension));
        player.addPlayerListener(this);
        player.realize();
        player.prefetch();
        player.start();
        track = song;
        playing = true;
    }

    public final void playerUpdate(Player source, String event, Object data) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            playing = false;
            PlatformInfo.needsRepaint = true;
        }
    }
}
