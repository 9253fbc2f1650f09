import javax.microedition.lcdui.Image;

/** One row of an ItemListView. */
public final class ListItem {

    String title;
    String subtitle;
    /** The track's path */
    String key;
    Image icon;
    Sprite left;
    Sprite right;
    Sprite extraLeft;
    Sprite extraRight;

    ListItem(String title, String subtitle, String key) {
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
    }
}
