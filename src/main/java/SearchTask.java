/*
 * Sends the current query to the service's search address and parses the XML reply. It then
 * rebuilds the results list from the reply's songs and shows it. On any failure it shows an error
 * alert, and the HTTP connection is closed in every case.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.List;

/** Asks the service for the query's songs and shows them in the results list. */
final class SearchTask implements Runnable {

    private final CommandHandler handler;

    SearchTask(CommandHandler handler) {
        this.handler = handler;
    }

    public final void run() {
        MainScreen screen = handler.owner;
        HttpRequester requester = new HttpRequester();
        try {
            // The query is URL-encoded as UTF-8 before it goes into the address.
            InputStream in = requester.open(PlatformInfo.serverUrl + "search?keyword=" + UrlEncoder.encode(screen.query, "UTF-8"), PlatformInfo.networkSetting);
            XmlParser xml = new XmlParser();
            xml.parser.parse(in, xml.handler);
            in.close();
            TagRecord result = xml.handler.record;
            List list = MainScreen.listScreen(screen);
            list.deleteAll();
            // The title gives the page number and the total number of songs from the reply.
            list.setTitle("第" + result.getIndex() + "页 共" + result.getCount() + "首");
            for (int i = 0; i < result.items.size(); i++) {
                TagRecord song = (TagRecord) result.items.elementAt(i);
                list.append(song.title + " - " + song.artist, null);
            }
            KuGouPlayer.display.setCurrent(list);
        } catch (Exception e) {
            e.printStackTrace();
            // The alert returns to whatever displayable is current when it closes.
            KuGouPlayer.display.setCurrent(new Alert(null, PlatformInfo.messages[5], null, AlertType.ERROR), KuGouPlayer.display.getCurrent());
        } finally {
            // Runs after success and failure alike, closing the connection.
            requester.close();
        }
    }
}
