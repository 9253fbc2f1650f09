/*
 * Checks the singer screen, the by-artist view and the service notice against the local
 * MusicService started in start, counting image requests in its records. Methods run in name order
 * on one phone. Cached images under e/KuGou/singerres, PlatformInfo.serverUrl and TextUtil.message
 * carry over between them, so singer clears the message before each fetch and job5 restores the
 * server address.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The singer image, the by-artist view and the service's notice, against the music service stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SingerTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.startService();
        Emu.newPhone("singer", "e/m/夜航.wav", Emu.wav(), "e/m/b.wav", tagged("未知", "无名"), "e/m/c.wav",
                tagged("雨后的街", "林晓舟"), PlayerTest.LISTS + "列表.m3u", "e/m/夜航.wav\ne/m/b.wav\ne/m/c.wav\n".getBytes("UTF-8"));
        Emu.start();
    }

    /** A WAV with an ID3v1 tag holding the title and artist. */
    static byte[] tagged(String title, String artist) throws Exception {
        byte[] t = title.getBytes("GB2312");
        byte[] a = artist.getBytes("GB2312");
        // A 128-byte ID3v1 tag after the WAV: the title padded to 30 bytes puts the artist at byte
        // 33, and 95 bytes cover the artist and the rest; a title over 30 GB2312 bytes gives a
        // negative array size.
        return Phone.b(Emu.wav(), "TAG", t, new byte[30 - t.length], a, new byte[95 - a.length]);
    }

    static Playlist list() {
        return KuGouPlayer.mainCanvas.playlist;
    }

    /** Opens 歌手写真 on the song at index, leaves it once its fetch has begun when asked, and waits for the fetch. */
    static SingerScreen singer(int index, boolean leave) throws Exception {
        TextUtil.message = null;
        list().view.setSelectedIndex(index);
        Emu.menu(5);
        SingerScreen screen = SingerScreen.shown;
        // Kept before leaving, since the screen may clear worker, as job5 shows.
        Thread worker = screen.worker;
        if (leave) {
            Emu.waitFor(() -> Emu.current() == screen && PlatformInfo.fetching);
            Emu.keys(-5);
        }
        Emu.waitFor(() -> !worker.isAlive());
        return screen;
    }

    static int downloads() throws IOException {
        // Each "/singerres/" splits off one more piece: two requests give three pieces, so 2.
        return Emu.records().split("/singerres/").length - 1;
    }

    /** A service that answers one request with a singer it does not know, once the condition holds. */
    static boolean[] slowService(Callable<Boolean> when) throws Exception {
        // Port 0 takes any free port; only one connection is accepted, and the server closes after
        // its answer.
        ServerSocket server = new ServerSocket(0);
        PlatformInfo.serverUrl = "http://127.0.0.1:" + server.getLocalPort() + "/";
        boolean[] accepted = {false};
        new Thread(() -> {
            try (Socket client = server.accept()) {
                accepted[0] = true;
                while (!when.call()) {
                    Thread.sleep(10);
                }
                // A bare HTTP/1.0 reply with no length; closing the socket ends the body.
                client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<singer status=\"1\"/>".getBytes());
                server.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // Set once the request is accepted, so the caller can wait until the fetch is under way.
        return accepted;
    }

    @Test
    public void cachedJpegComesBeforeADownload() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Type 1 is TYPE_INT_RGB; an 8 by 8 JPEG cached under song 2's artist must be shown with
        // no request.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "jpg", jpeg);
        Emu.put("e/KuGou/singerres/林晓舟.jpg", jpeg.toByteArray());
        assertTrue(singer(2, false).hasImage);
        assertEquals(0, downloads());
        Emu.keys(-5);
    }

    @Test
    public void decoderPassesPngAndJpegOnly() throws Exception {
        byte[] png = Phone.b(0x89, "PNG");
        byte[] jpeg = Phone.b(0xFF, 0xD8, 0xFF);
        assertSame(png, new ImageDecoder().decode(png));
        assertSame(jpeg, new ImageDecoder().decode(jpeg));
        try {
            new ImageDecoder().decode("<html>".getBytes());
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void job1ShowsTheSingerAndCachesTheImage() throws Exception {
        // Song 0 has no tag, yet the service names its singer; the PNG is cached, so after the
        // restart it loads with no second download.
        SingerScreen screen = singer(0, false);
        assertEquals("正在下载写真...", TextUtil.message);
        assertEquals("Mira Vale", screen.currentSinger);
        assertNotNull(screen.image);
        assertTrue(Emu.file("e/KuGou/singerres/Mira Vale.png").exists());
        assertEquals(1, downloads());
        Emu.keys(-5);
        Emu.start();
        assertNotNull(singer(0, false).image);
        assertEquals("获取信息成功", TextUtil.message);
        assertEquals(1, downloads());
        Emu.keys(-5);
    }

    @Test
    public void job2AnUnknownSingerIsSaid() throws Exception {
        singer(1, false);
        assertEquals(PlatformInfo.messages[23], TextUtil.message);
        Emu.keys(-5);
    }

    @Test
    public void job3TheServiceNamesTheSingerAndGivesTheAccount() throws Exception {
        assertEquals("Mira Vale", ((ListItem) list().view.items.elementAt(0)).subtitle);
        assertTrue(PlatformInfo.accountId.startsWith("u"));
        list().view.setSelectedIndex(0);
        Emu.menu(9);
        Emu.command("提交");
        Emu.waitFor(() -> Emu.records().contains("account=" + PlatformInfo.accountId));
    }

    @Test
    public void job4ShowsTheCurrentArtistsSongs() throws Exception {
        list().view.setSelectedIndex(2);
        Emu.menu(6);
        assertEquals(1, list().tracks.size());
        assertEquals("e/m/c.wav", ((TrackInfo) list().tracks.elementAt(0)).path);
        // Menu 6 toggles: first only c.wav's artist, then all three songs again.
        Emu.menu(6);
        assertEquals(3, list().tracks.size());
        TrackInfo song = (TrackInfo) list().tracks.elementAt(0);
        // Without an artist key the song falls in the "" group; after a singer fetch it joins the
        // group named by the service.
        song.artistKey = null;
        list().view.setSelectedIndex(0);
        Emu.menu(6);
        assertSame(list().artistGroups.get(""), list().tracks);
        singer(0, false);
        assertSame(list().artistGroups.get("Mira Vale"), list().tracks);
        assertEquals(1, list().tracks.size());
        Emu.keys(-5);
        Emu.menu(6);
    }

    @Test
    public void job5TimeoutEndsAFetchAndALeftFetchEndsOnTheStatusLine() throws Exception {
        String url = PlatformInfo.serverUrl;
        boolean[] go = {false};
        boolean[] accepted = slowService(() -> go[0]);
        list().view.setSelectedIndex(1);
        Emu.menu(5);
        SingerScreen screen = SingerScreen.shown;
        Thread worker = screen.worker;
        Emu.waitFor(() -> accepted[0]);
        // Runs the timeout by hand on a new task for the screen while the slow service holds the
        // request; it clears screen.worker, and the fetch thread ends with message 5.
        new DownloadTimeout(new ArtistImageTask(screen, null, null, false)).run();
        assertNull(screen.worker);
        Emu.waitFor(() -> !worker.isAlive());
        assertEquals(PlatformInfo.messages[5], TextUtil.message);
        // Releases the held answer so the first slow service thread can finish.
        go[0] = true;
        Emu.keys(-5);

        // This one answers only once PlatformInfo.backgroundMode is true, so leaving mid-fetch
        // puts the result on the status line while the list stays shown.
        slowService(() -> PlatformInfo.backgroundMode);
        singer(1, true);
        assertEquals(PlatformInfo.messages[23], PlatformInfo.statusMessage);
        assertSame(KuGouPlayer.mainCanvas, Emu.current());
        PlatformInfo.serverUrl = url;
    }

    @Test
    public void zNoticeShowsOnceAndAMandatoryOneEndsThePlayer() throws Exception {
        // With no service running, the fetch fails with message 5.
        Emu.service.destroy();
        Emu.service.waitFor();
        singer(2, false);
        assertEquals(PlatformInfo.messages[5], TextUtil.message);
        Emu.keys(-5);
        String[] notice = {"请更新", "必读"};
        for (int type = 1; type <= 2; type++) {
            Emu.service.destroy();
            Emu.startService("--notice", notice[type - 1], "" + type);
            PlatformInfo.serverUrl = "http://127.0.0.1:" + Emu.port + "/";
            // Each round restarts the service with a notice of that type and resets noticeShown so
            // the notice can show again.
            PlatformInfo.noticeShown = false;
            singer(2, false);
            Emu.waitFor(() -> Emu.current() == KuGouPlayer.mainCanvas);
            assertEquals(notice[type - 1], KuGouPlayer.mainCanvas.dialog.text);
            Emu.keys(-5);
            // A type 1 notice closes with key -5 and does not come back on the next fetch; a type
            // 2 one stays open after key -5, and key -6 then ends the MIDlet.
            if (type == 1) {
                assertNull(KuGouPlayer.mainCanvas.dialog);
                singer(2, false);
                assertNull(KuGouPlayer.mainCanvas.dialog);
                Emu.keys(-5);
            }
        }
        KuGouPlayer player = (KuGouPlayer) MIDletBridge.getCurrentMIDlet();
        assertNotNull(KuGouPlayer.mainCanvas.dialog);
        Emu.keys(-6);
        assertNotSame(player, MIDletBridge.getCurrentMIDlet());
    }
}
