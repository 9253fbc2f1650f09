import javax.microedition.lcdui.Font;

/** Fonts, icon ids and the screen size, set when the main canvas is made. */
public final class Resources {

    static Font[] fonts = {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM)};
    /** [0] the list font */
    static int[] fontIndex = {0};
    /** [0] the id of the warning icon */
    static int[] icons = {27};
    static Bounds screenBounds;
    /** The singer screen shows no image while set */
    static boolean loadFailed;

    static void setLoadFailed(boolean failed) {
        loadFailed = failed;
    }
}
