/*
 * Keeps a list of storage roots or directory contents in a UiContext, moving into the selected
 * entry or back up one level. entries always holds what the list shows, and depth counts levels
 * below the roots, where 0 means the roots are listed.
 */
import javax.microedition.lcdui.Font;

public final class FileBrowser {
    String[] entries;
    UiContext list;
    private int depth;
    Font font;
    Bounds bounds;
    int width;
    int height;

    public FileBrowser(String title) {
        this.list = new UiContext(title, 3);
        this.entries = TextUtil.roots();
        this.list.setList(this.entries, null, null);
        this.list.ready = true;
        this.depth = 0;
        this.font = Resources.fonts[Resources.fontIndex[0]];
        this.bounds = Resources.screenBounds;
        this.width = this.bounds.width;
        this.height = this.bounds.height;
    }

    private void setPath(String path) {
        this.entries = new FileOpener().list(path, new String[]{"/"}, 1);
    }

    public final boolean enterDirectory() {
        String[] previousEntries = this.entries;
        // When the selected entry gives no listing (null or empty), the earlier entries are put
        // back, depth stays the same and false is returned.
        setPath(this.list.resolve(this.list.selectedIndex));
        if (this.entries == null || this.entries.length == 0) {
            this.entries = previousEntries;
            this.list.setList(this.entries, null, null);
            return false;
        }
        this.list.setList(this.entries, null, null);
        this.depth++;
        return true;
    }

    public final boolean goUp() {
        // depth drops before the check, so at the roots it is set back to 0 and false is returned.
        this.depth--;
        if (this.depth < 0) {
            this.depth = 0;
            return false;
        }
        if (this.depth == 0) {
            this.entries = TextUtil.roots();
        } else {
            // The selected entry's resolved path, passed through parentPath twice, gives the
            // listing one level up.
            setPath(TextUtil.parentPath(TextUtil.parentPath(this.list.resolve(this.list.selectedIndex))));
        }
        this.list.setList(this.entries, null, null);
        return true;
    }

    public final void reset() {
        this.entries = TextUtil.roots();
        this.list.setList(this.entries, null, null);
        this.depth = 0;
    }
}
