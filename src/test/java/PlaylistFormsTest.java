/*
 * Drives the menus and forms on LIST, five files built in start: an mp3 with ID3v2 and ID3v1 tags,
 * a wma, a wav with a lyrics file, an untagged mp3 and one whose title is too long for ID3v1.
 * Methods run in name order on one phone, so each job meets the playlists and tags that earlier
 * ones left.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New and renamed playlists, song info and tag editing, lyrics. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaylistFormsTest {

    static final String LIST = PlayerTest.LISTS + "列表.m3u";
    /**
     * Sixty characters, twice the 30-byte ID3v1 title field.
     */
    static final String TITLE = "012345678901234567890123456789012345678901234567890123456789";

    @BeforeClass
    public static void start() throws Exception {
        // In long.mp3, size byte 71 is the TIT2 frame: 10 header bytes, one encoding byte and 60
        // title bytes.
        Emu.newPhone("forms", "e/m/v2.mp3", TagReadersTest.mp3(), "e/m/w.wma", TagReadersTest.wma(), "e/m/a.wav", Emu.wav(),
                "e/m/a.lrc", "[00:01.50]你好\n[00:00.20]开始\n".getBytes("UTF-8"), "e/m/plain.mp3",
                Phone.b(255, 251, 144, 100, new byte[300]), "e/m/long.mp3",
                Phone.b("ID3", 3, 0, 0, 0, 0, 0, 71, TagReadersTest.frame("TIT2", 0, TITLE), 255, 251, 144, 100, new byte[300]),
                LIST, "e/m/v2.mp3\ne/m/w.wma\ne/m/a.wav\ne/m/plain.mp3\ne/m/long.mp3\n".getBytes("UTF-8"));
        Emu.start();
    }

    static PlaylistCanvas canvas() {
        return KuGouPlayer.mainCanvas;
    }

    /** Chooses the menu entry on the song at index of the first playlist. */
    static void onSong(int index, int entry) throws Exception {
        // LIST is selected every time, since other steps switch to other playlists.
        canvas().playlist.select(LIST);
        canvas().view.setSelectedIndex(index);
        Emu.menu(entry);
    }

    /** Answers the name form, then checks the dialog it leads to, if any, and closes it. */
    static void name(int entry, String name, String button, String dialog) throws Exception {
        Emu.menu(entry);
        Emu.type(name);
        Emu.command(button);
        // Waits for loading to end and the canvas to be back before its dialog is read; key -5
        // then closes it.
        Emu.waitFor(() -> PlatformInfo.loadingState == 0 && Emu.current() == canvas());
        assertEquals(dialog, canvas().dialog == null ? null : canvas().dialog.text);
        Emu.keys(-5);
    }

    @Test
    public void job1CreatesAPlaylistHoldingTheSelectedSong() throws Exception {
        canvas().playlist.select(LIST);
        name(1, "新列表", "确定", null);
        assertEquals(PlayerTest.LISTS + "新列表.m3u", canvas().playlist.path);
        assertEquals("e/m/v2.mp3\n", Emu.read(PlayerTest.LISTS + "新列表.m3u"));
        // Names with / or * and the empty name are refused with the name, a newline and the
        // message; an existing name gets another message.
        name(1, "a/b", "确定", "a/b\n列表名不合法");
        name(1, "a*b", "确定", "a*b\n列表名不合法");
        name(1, "", "确定", "\n列表名不合法");
        name(1, "列表", "确定", "列表已存在");
        name(1, "不要", "取消", null);
        assertEquals(2, canvas().playlist.playlists.size());
    }

    @Test
    public void job2RenamesTheCurrentPlaylist() throws Exception {
        canvas().playlist.addPlaylist(PlayerTest.LISTS + "旧名.m3u");
        // The save makes the file exist so the rename has one to move; renaming to its own name
        // raises no dialog.
        canvas().playlist.save();
        name(2, "旧名", "确定", null);
        name(2, "a:b", "确定", "a:b\n列表名不合法");
        name(2, "列表", "确定", "列表已存在");
        name(2, "新名", "确定", null);
        assertEquals(PlayerTest.LISTS + "新名.m3u", canvas().playlist.path);
        assertTrue(Emu.file(PlayerTest.LISTS + "新名.m3u").exists());
        assertFalse(Emu.file(PlayerTest.LISTS + "旧名.m3u").exists());
        assertFalse(canvas().playlist.playlists.containsKey(PlayerTest.LISTS + "旧名.m3u"));
    }

    @Test
    public void job3ShowsSongInfo() throws Exception {
        String[] expected = {"标题:标题\n歌手:歌手\n专辑:专辑\n年代:1999\n流派:\n比特率:128kbps(VBR)\n采样率:44100Hz\n声道:联合立体声\n"
                + "原版:是\nCopyRight:有\n播放时间:00:00\n文件大小(bytes):" + TagReadersTest.mp3().length + "\n路径:e/m/v2.mp3\n",
                "标题:标题\n歌手:歌手\n专辑:专辑\n", "WM版本:11.0\n", "采样率:8000Hz\n声道:单声道\n", "路径:e/m/a.wav\n"};
        for (int i = 0; i < 3; i++) {
            onSong(i, 3);
            String form = Emu.form();
            // Songs 0 to 2 are v2.mp3, w.wma and a.wav: i=0 checks expected[0], i=1 checks
            // expected[1] and [2], i=2 checks expected[3].
            assertTrue(form, form.contains(expected[i == 2 ? 3 : i]) && form.contains(expected[i == 0 ? 0 : i + 1]));
            Emu.command("返回");
            Emu.waitFor(() -> Emu.current() == canvas());
        }
    }

    @Test
    public void job4EditsTheTags() throws Exception {
        // Song 3 is the untagged mp3; the typed title is saved and read back on the next open.
        onSong(3, 3);
        Emu.type("新歌名");
        Emu.command("完成");
        assertEquals("保存成功", TextUtil.message);
        onSong(3, 3);
        assertTrue(Emu.form().startsWith("标题:新歌名\n"));
        Emu.command("返回");
        Emu.waitFor(() -> Emu.current() == canvas());
        onSong(2, 3);
        Emu.file("e/m/a.wav").delete();
        Emu.command("完成");
        assertEquals("保存失败", TextUtil.message);
        onSong(4, 3);
        Emu.command("完成");
        assertEquals("保存成功", TextUtil.message);
        // Saving long.mp3 unchanged writes an ID3v1 tag whose title holds only the first 30
        // characters.
        assertTrue(Emu.read("e/m/long.mp3").contains("TAG" + TITLE.substring(0, 30)));
    }

    @Test
    public void job5ShowsLyrics() throws Exception {
        onSong(2, 4);
        // The lyric lines come out in time order, though the file lists them backwards.
        assertEquals("null00:00 开始\n\nnull00:01 你好\n\n", Emu.form());
        Emu.command("返回");
        Emu.waitFor(() -> Emu.current() == canvas());
        onSong(0, 4);
        assertEquals("没有找到歌词", TextUtil.message);
    }
}
