import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Online search, sending a message and submitting a song, against the music service stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.startService();
        // One WAV file and a playlist holding it, so a song is there to submit.
        Emu.newPhone("online", "e/m/夜航.wav", Emu.wav(), PlayerTest.LISTS + "列表.m3u", "e/m/夜航.wav\n".getBytes("UTF-8"));
        Emu.start();
    }

    static void search(String keyword, String title) throws Exception {
        Emu.type(keyword);
        Emu.command("搜索");
        // The result list's title gives the page and the total count.
        Emu.waitFor(() -> Emu.current() instanceof List && Emu.current().getTitle().equals(title));
    }

    @Test
    public void job1SearchesTheCatalogue() throws Exception {
        Emu.menu(7);
        search("林", "第1页 共3首");
        List list = (List) Emu.current();
        assertEquals(3, list.size());
        assertEquals("晚风情书 - 林晓舟", list.getString(0));
        Emu.command("重新搜索");
        // The same List object is reused for the new results, so the old reference sees them.
        search("zzz", "第1页 共0首");
        assertEquals(0, list.size());
        Emu.command("重新搜索");
        Emu.waitFor(() -> Emu.current() instanceof javax.microedition.lcdui.Form);
        Emu.command("返回");
        Emu.waitFor(() -> Emu.current() == list);
        Emu.command("返回");
        Emu.waitFor(() -> Emu.current() == KuGouPlayer.mainCanvas);
    }

    static String send(String text) throws Exception {
        Emu.menu(8);
        Emu.type(text);
        Emu.command("发送");
        Emu.waitFor(() -> KuGouPlayer.mainCanvas.dialog != null);
        // The dialog's text is read before the select key closes it.
        String shown = KuGouPlayer.mainCanvas.dialog.text;
        Emu.keys(-5);
        return shown;
    }

    @Test
    public void job2SendsAMessage() throws Exception {
        assertEquals("发送消息成功", send("你好 world"));
        assertTrue(Emu.records().contains("/message text=你好 world account= -> 200"));
        assertEquals("发送消息失败", send(""));
    }

    static void submit(String name, String singer) throws Exception {
        // Cleared so the wait sees the message of this submit and not a leftover.
        TextUtil.message = null;
        Emu.menu(9);
        Emu.type(name);
        ((javax.microedition.lcdui.TextField) ((javax.microedition.lcdui.Form) Emu.current()).get(1)).setString(singer);
        Emu.command("提交");
        Emu.waitFor(() -> TextUtil.message != null);
    }

    @Test
    public void job3SubmitsTheSelectedSong() throws Exception {
        Emu.menu(9);
        // The form is filled in with the selected file's base name and an empty singer.
        assertEquals("歌名:夜航\n歌手:\n", Emu.form());
        Emu.command("返回");
        Emu.waitFor(() -> Emu.current() == KuGouPlayer.mainCanvas);
        PlatformInfo.accountId = "u7";
        submit("夜航 (live)", "Mira Vale");
        assertEquals("提交成功", TextUtil.message);
        // The file is sent as its name with extension, and the account set above goes with it.
        assertTrue(Emu.records().contains("/submit title=夜航 (live) artist=Mira Vale file=夜航.wav duration=0 account=u7 type=3"));
        submit("", "Mira Vale");
        // An empty name makes the submit fail.
        assertEquals("提交失败", TextUtil.message);
    }

    @Test
    public void urlEncoderEncodesTheBytesOfTheEncoding() throws Exception {
        // Multi-byte characters, the space and ~ are escaped byte by byte; letters, digits and
        // .-*_ pass through unchanged.
        assertEquals("%E4%BD%A0%E5%A5%BD%20a.b-c*_%7E", UrlEncoder.encode("你好 a.b-c*_~", "UTF-8"));
        // The same character is two bytes in GB2312 but three in UTF-8.
        assertEquals("%C4%E3", UrlEncoder.encode("你", "GB2312"));
    }

    @Test
    public void xmlHandlerReadsBothAnswers() throws Exception {
        // One handler serves both answers and keeps record and singer in separate fields.
        XmlParser xml = new XmlParser();
        xml.parser.parse(new ByteArrayInputStream(("<result index=\"2\" count=\"21\"><song title=\"歌\" artist=\"人\"/></result>")
                .getBytes("UTF-8")), xml.handler);
        assertEquals(2, xml.handler.record.getIndex());
        assertEquals(21, xml.handler.record.getCount());
        assertEquals("人", ((TagRecord) xml.handler.record.items.elementAt(0)).artist);
        xml.parser.parse(new ByteArrayInputStream(("<singer status=\"1\" name=\"A\" notice=\"n\" noticetype=\"2\"><setting "
                + "name=\"account\" value=\"u1\"/><image url=\"http://h/A.png\"/></singer>").getBytes("UTF-8")), xml.handler);
        SingerInfoResult singer = xml.handler.singer;
        assertEquals("1 2 A n u1 http://h/A.png", singer.status() + " " + singer.noticeType() + " " + singer.singer + " "
                + singer.noticeText + " " + singer.settings.get("account") + " " + ((SingerImage) singer.images.elementAt(0)).url);
    }

    @Test
    public void zWithTheServiceStoppedSearchFails() throws Exception {
        // Once the service is stopped, a direct download fails and the search shows messages[5] in
        // an alert.
        Emu.service.destroy();
        Emu.service.waitFor();
        HttpLoader loader = new HttpLoader();
        loader.download(PlatformInfo.serverUrl + "search?keyword=a", "");
        assertFalse(loader.succeeded);
        Emu.menu(7);
        Emu.type("林");
        Emu.command("搜索");
        Emu.waitFor(() -> Emu.current() instanceof Alert);
        assertEquals(PlatformInfo.messages[5], ((Alert) Emu.current()).getString());
    }
}
