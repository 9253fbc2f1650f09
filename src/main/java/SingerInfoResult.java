import java.util.Hashtable;
import java.util.Vector;

/** The service's answer about a song's singer. */
final class SingerInfoResult {

    TextNumber statusNumber = new TextNumber();
    TextNumber noticeNumber = new TextNumber();
    String message;
    String noticeText;
    String singer;
    Hashtable settings = new Hashtable();
    /** SingerImage entries */
    Vector images = new Vector();

    /** 0 found, 1 unknown singer */
    final int status() {
        return statusNumber.toInt();
    }

    /** 1 a notice shown once, 2 a notice whose OK ends the player */
    final int noticeType() {
        return noticeNumber.toInt();
    }
}
