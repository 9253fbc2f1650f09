/*
 * Shows a singer's image and name on a black full-screen canvas and starts an ArtistImageTask on a
 * worker thread as soon as it is built. The static shown field lets update() repaint it from other
 * threads while it is on display. requestInfo downloads and parses the service's answer for a
 * song. Any key leaves the screen and returns to the main canvas.
 */
import java.io.ByteArrayInputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 歌手写真: the singer's image and name, fetched by an ArtistImageTask; a key goes back. */
final class SingerScreen extends Canvas {

    /**
     * Points at the screen on display; keyPressed clears it, so update() stops repainting a screen
     * that has been left.
     */
    static SingerScreen shown;
    Thread worker;
    Random random = new Random();
    Timer timer;
    HttpLoader downloader = new HttpLoader();
    ImageDecoder decoder = new ImageDecoder();
    Image image;
    String imagePath;
    boolean hasImage;
    String currentSinger;

    SingerScreen(TrackInfo song, Playlist playlist) {
        shown = this;
        setFullScreenMode(true);
        // Both flags are reset so a previous visit's state neither hides the image nor leaves
        // background mode set.
        PlatformInfo.backgroundMode = false;
        Resources.setLoadFailed(false);
        KuGouPlayer.display.setCurrent(this);
        worker = new Thread(new ArtistImageTask(this, song, playlist, false));
        worker.start();
    }

    /** The service's answer about the song's singer, or null on failure. */
    final SingerInfoResult requestInfo(TrackInfo song) {
        // parts[0] is sent as the title and parts[1] as the artist.
        String[] parts = TrackItem.parseNameParts(song, false);
        try {
            downloader.download(PlatformInfo.serverUrl + "singer?title=" + UrlEncoder.encode(parts[0], "UTF-8")
                    + "&artist=" + UrlEncoder.encode(parts[1], "UTF-8"), PlatformInfo.networkSetting);
            // A failed download gives null, just as an exception does.
            if (!downloader.succeeded) {
                return null;
            }
            XmlParser xml = new XmlParser();
            xml.parser.parse(new ByteArrayInputStream(downloader.data), xml.handler);
            return xml.handler.singer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void update() {
        if (shown != null) {
            shown.repaint();
        }
    }

    static void log(String message) {
        System.out.println("SingerScreen@" + message);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The image is drawn centred only when one is loaded and loading has not failed.
        if (image != null && !Resources.loadFailed) {
            g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0xFFFFFF);
        if (currentSinger != null) {
            g.drawString(currentSinger, getWidth() / 2, 4, Graphics.TOP | Graphics.HCENTER);
        }
        TextUtil.drawMessage(g, getWidth(), getHeight());
    }

    protected final void keyPressed(int key) {
        // If a fetch is still running when the user leaves, backgroundMode is set before
        // returning.
        if (PlatformInfo.fetching) {
            PlatformInfo.backgroundMode = true;
        }
        shown = null;
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
    }
}
