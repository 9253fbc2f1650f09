import javax.microedition.midlet.MIDlet;

/** Static state and settings shared by the player's screens and tasks. */
public final class PlatformInfo {

    /** Whether the platform encodes and decodes GB2312 itself */
    static boolean nativeGb2312;
    /** Root that holds the KuGou folder, such as "e/" */
    static String storageRoot;
    /** Base URL of the music service */
    static String serverUrl;
    /** The main canvas */
    static PlaylistCanvas screenManager;
    /** Set to ask the main canvas's tick for a repaint */
    static boolean needsRepaint;
    /** 3 while a playlist file is written, else 0 */
    static int loadingState;
    /** Drawn on the main canvas's status line */
    static String statusMessage;
    /** Index for Playlist.refresh to select */
    static int selectedIndex;
    /** Appended to every HTTP URL */
    static String networkSetting = "";
    /** Account id given by the service, sent with messages and submits */
    static String accountId = "";
    static SubmitService submitService = new SubmitService();
    /** Whether singer images are saved under the singer's name, else under TextUtil.toFileName */
    static boolean rawFileNames;
    static String[] imageExtensions = {".jpg", ".png"};
    /** 2 drops the shown image before a new one is loaded */
    static int memoryLevel;
    /** A singer fetch is running; fetchMode 1 shows its progress */
    static boolean fetching;
    static int fetchMode;
    /** The singer screen was left while its fetch runs */
    static boolean backgroundMode;
    static boolean imageChanged;
    static boolean imageLoaded;
    static boolean imageSaved;
    /** The service's notice, shown once; mandatory when its OK ends the player */
    static String noticeText;
    static boolean noticeShown;
    static boolean mandatoryNotice;
    /** 0 all songs, 1 the current artist's songs */
    static int viewMode;
    /** Messages, by number */
    static String[] messages = new String[24];
    /** Labels of the dialogs and forms, by number */
    static String[] labels = new String[56];

    static {
        labels[17] = "确定";
        labels[53] = "取消";
        labels[54] = "提示";
        labels[55] = "列表名不合法";
        messages[5] = "网络连接失败";
        messages[7] = "图片加载失败";
        messages[8] = "图片下载失败";
        messages[23] = "暂无该歌手的写真";
    }

    /** Reads the JAD settings and probes the platform. */
    static void init(MIDlet midlet) {
        serverUrl = midlet.getAppProperty("Server-URL");
        storageRoot = midlet.getAppProperty("Storage-Root");
        rawFileNames = !"false".equals(midlet.getAppProperty("Raw-File-Names"));
        if (storageRoot == null) {
            String[] roots = TextUtil.roots();
            storageRoot = roots.length > 0 ? roots[0] : "";
        }
        try {
            "中".getBytes("GB2312");
            nativeGb2312 = true;
        } catch (Exception e) {
            nativeGb2312 = false;
        }
    }
}
