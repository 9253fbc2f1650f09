import javax.microedition.lcdui.Font;

/**
 * A directory list that walks from the file system roots into subdirectories.
 */
public final class FileBrowser {
    String[] pathSegments;
    UiContext browser;
    /**
     * The number of enterDirectory steps taken from the roots. At 0 the list shows
     * TextUtil.roots().
     */
    private int depth;
    Font font;
    Bounds bounds;
    int width;
    int height;

    public FileBrowser(String title) {
        this.browser = new UiContext(title, 3);
        this.pathSegments = TextUtil.roots();
        this.browser.setList(this.pathSegments, null, null);
        UiContext uiContext = this.browser;
        int i = 1;
        uiContext.ready = true;
        this.depth = 0;
        FileBrowser fileBrowser = this;
        fileBrowser.font = Resources.fonts[Resources.fontIndex[0]];
        fileBrowser.bounds = Resources.screenBounds;
        Bounds bounds = this.bounds;
        fileBrowser.width = bounds.width;
        bounds = this.bounds;
        fileBrowser.height = bounds.height;
    }

    private void setPath(String path) {
        this.pathSegments = new FileOpener().split(path, new String[]{"/"}, 1);
    }

    public final boolean enterDirectory() {
        String[] previousSegments = this.pathSegments;
        UiContext uiContext = this.browser;
        setPath(uiContext.resolve(uiContext.currentPath));
        // If the selection resolves to nothing, the previous list is restored and depth stays the
        // same.
        if (this.pathSegments == null || this.pathSegments.length == 0) {
            this.pathSegments = previousSegments;
            this.browser.setList(this.pathSegments, null, null);
            return false;
        }
        this.browser.setList(this.pathSegments, null, null);
        this.depth++;
        return true;
    }

    public final boolean goUp() {
        // Calling goUp at the roots clamps depth back to 0 and returns false, leaving the list
        // unchanged.
        this.depth--;
        if (this.depth < 0) {
            this.depth = 0;
            return false;
        }
        // Back at depth 0 the roots are reloaded instead of being derived from a path.
        if (this.depth == 0) {
            this.pathSegments = TextUtil.roots();
        } else {
            UiContext uiContext = this.browser;
            setPath(TextUtil.parentPath(TextUtil.parentPath(uiContext.resolve(uiContext.currentPath))));
        }
        this.browser.setList(this.pathSegments, null, null);
        return true;
    }

    public final void reset() {
        this.pathSegments = TextUtil.roots();
        this.browser.setList(this.pathSegments, null, null);
        this.depth = 0;
    }
}
