/*
 * Drives the player through the emulator's keys and menu on one phone built in start, and checks
 * the playlist files it writes. JUnit runs the methods in name order, so job1 to job5 run in turn
 * and each relies on what earlier ones left, such as the songs and the second playlist from job2.
 * The list view test builds its own view.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start and the main screen, driven by the phone's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest {

    static final String LISTS = "e/KuGou/kugouplaylist/";

    @BeforeClass
    public static void start() throws Exception {
        // A 128-byte ID3v1 tag: the 4-byte title and 26 zeros fill the 30-byte title field, so the
        // artist starts at byte 33.
        byte[] tag = Phone.b("TAG", "歌名".getBytes("GB2312"), new byte[26], "歌手".getBytes("GB2312"), new byte[91]);
        // 4 + 413 = 417 bytes, the length of an unpadded 128 kbps, 44100 Hz MPEG-1 Layer III
        // frame, so the four frames below sit back to back.
        byte[] frame = Phone.b(255, 251, 144, 100, new byte[413]);
        Emu.newPhone("player", "e/music/a.wav", Emu.wav(), "e/music/t.mp3", Phone.b(frame, frame, frame, frame, tag),
                "e/music/sub/b.wav", Emu.wav(), "e/empty/", null);
        Emu.start();
    }

    static PlaylistCanvas canvas() {
        return KuGouPlayer.mainCanvas;
    }

    /** Moves the browser's selection to the entry. */
    static void browseTo(String entry) throws Exception {
        UiContext list = canvas().browser.list;
        // Presses key -2 at most once per item, stopping as soon as the selection resolves to
        // entry.
        for (int i = 0; i < list.items.size() && !entry.equals(list.resolve(list.selectedIndex)); i++) {
            Emu.keys(-2);
        }
        assertEquals(entry, list.resolve(list.selectedIndex));
    }

    @Test
    public void job1StartsOnAnEmptyDefaultList() throws Exception {
        assertEquals(LISTS + "默认列表.m3u", canvas().playlist.path);
        assertEquals(0, canvas().playlist.tracks.size());
        assertTrue(Emu.file(LISTS + "默认列表.m3u").exists());
    }

    @Test
    public void job2AddsAFoldersSongsKeptAfterRestart() throws Exception {
        Emu.menu(0);
        assertEquals("e/", canvas().browser.list.resolve(0));
        Emu.keys(-5);
        browseTo("e/empty/");
        Emu.keys(-5);
        assertEquals("e/empty/", canvas().browser.list.resolve(canvas().browser.list.selectedIndex));
        browseTo("e/music/");
        Emu.keys(-5);
        assertEquals("e/music/sub/", canvas().browser.list.resolve(0));
        Emu.keys(-3);
        browseTo("e/music/");
        Emu.keys(-3, -3);
        assertNull(canvas().browser);
        Emu.menu(0);
        Emu.keys(-5);
        browseTo("e/music/");
        // Key -6 adds the selected folder's songs and closes the browser; the saved list must hold
        // both songs of e/music/ but none from its subfolder.
        Emu.keys(-6);
        assertNull(canvas().browser);
        String saved = Emu.read(LISTS + "默认列表.m3u");
        assertTrue(saved.contains("e/music/a.wav\n") && saved.contains("e/music/t.mp3\n") && !saved.contains("b.wav"));

        // After the restart this list, with CRLF endings and a blank line, shows as a second
        // playlist whose one path has no trailing CR.
        Emu.put(LISTS + "外部.m3u", "#EXTM3U\r\ne/music/sub/b.wav\r\n\r\n".getBytes("UTF-8"));
        Emu.start();
        assertEquals(2, canvas().playlist.playlists.size());
        Playlist list = canvas().playlist;
        list.select(LISTS + "默认列表.m3u");
        String titles = ((ListItem) list.view.items.elementAt(0)).title + ((ListItem) list.view.items.elementAt(1)).title;
        assertTrue(titles, titles.equals("a歌名") || titles.equals("歌名a"));
        list.select(LISTS + "外部.m3u");
        assertEquals("e/music/sub/b.wav", ((TrackInfo) list.tracks.elementAt(0)).path);
    }

    @Test
    public void job3KeysMoveAndWrapAndChangePlaylist() throws Exception {
        Playlist list = canvas().playlist;
        list.select(PlayerTest.LISTS + "默认列表.m3u");
        // With two tracks, keys -1 then -2 bring the selection back to 0; key -4 pressed twice
        // cycles through both playlists back to the default.
        Emu.keys(-1);
        assertEquals(1, list.view.getSelectedIndex());
        Emu.keys(-2);
        assertEquals(0, list.view.getSelectedIndex());
        Emu.keys(-4);
        assertEquals(LISTS + "外部.m3u", list.path);
        Emu.keys(-4);
        assertEquals(LISTS + "默认列表.m3u", list.path);
    }

    @Test
    public void job4FirePlaysAndPausesAWavPlaysAnMp3AndFailsOnAWma() throws Exception {
        Playlist list = canvas().playlist;
        // job2 may have stored the two songs in either order, so the selection is put on the wav
        // first.
        if (!((TrackInfo) list.tracks.elementAt(0)).path.endsWith(".wav")) {
            Emu.keys(-2);
        }
        Emu.keys(-5);
        assertTrue(canvas().state.playing);
        assertEquals("e/music/a.wav", canvas().state.track.path);
        assertSame(canvas().state.track, list.current);
        Emu.keys(-5);
        assertFalse(canvas().state.playing);
        Emu.keys(-2, -5);
        assertEquals("e/music/t.mp3", canvas().state.track.path);
        Emu.waitFor(() -> !canvas().state.playing);
        // w.wma has no file, so playing it shows the failure message and clears the track.
        list.addTracks(new String[] {"e/music/w.wma"});
        list.view.setSelectedIndex(2);
        Emu.keys(-5);
        assertEquals("播放失败", TextUtil.message);
        assertNull(canvas().state.track);
    }

    @Test
    public void job5ExitSavesAndEnds() throws Exception {
        KuGouPlayer player = (KuGouPlayer) MIDletBridge.getCurrentMIDlet();
        canvas().playlist.addTracks(new String[] {"e/music/sub/b.wav"});
        // Deleting the file shows that the list is written again on exit.
        Emu.file(LISTS + "默认列表.m3u").delete();
        Emu.keys(-6, -1, -5);
        assertNotSame(player, MIDletBridge.getCurrentMIDlet());
        assertTrue(Emu.read(LISTS + "默认列表.m3u").contains("e/music/sub/b.wav"));
    }

    @Test
    public void listViewWrapsAndScrollsTheSelectedTitle() throws Exception {
        ItemListView view = new ItemListView(120, Skin.itemFrame.height, 2);
        for (int i = 0; i < 15; i++) {
            view.addItem(new ListItem(i == 0 ? "一个很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长的歌名" : "" + i, null, "k" + i));
        }
        // Fifteen items: selectPrevious from 0 wraps to 14, the first selectNext wraps to 0, and
        // one past the last wraps to 0 again.
        view.selectPrevious();
        assertEquals(14, view.getSelectedIndex());
        for (int i = 0; i < 15; i++) {
            view.selectNext();
            assertEquals(i, view.getSelectedIndex());
        }
        view.selectNext();
        assertEquals(0, view.getSelectedIndex());
        view.startScroll(0, 0);
        Image first = Image.createImage(176, 120);
        Image later = Image.createImage(176, 120);
        view.paint(first.getGraphics(), 0, 0, 176, 120, true, null);
        // Twenty more paints advance the long title's scroll, so the top 40 rows differ from the
        // first paint.
        for (int i = 0; i < 20; i++) {
            view.paint(later.getGraphics(), 0, 0, 176, 120, true, null);
        }
        int[] a = new int[176 * 40];
        int[] b = new int[176 * 40];
        first.getRGB(a, 0, 176, 0, 0, 176, 40);
        later.getRGB(b, 0, 176, 0, 0, 176, 40);
        assertFalse(java.util.Arrays.equals(a, b));
        view.selectPrevious();
        // The selection is on item "14"; removing index 3 above it must keep that item selected.
        view.removeItem(3);
        assertEquals("14", view.getSelectedItem().title);
    }
}
