import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Fonts, colours and icons of the lists. The art is missing: the icons are plain placeholders. */
public final class Skin {

    static Font[] fonts = Resources.fonts;
    static int[] fontHeights = {fonts[0].getHeight(), fonts[1].getHeight()};
    /** [0] font of the selected row, [1] font of the other rows, [2] row, [3] selected, [4] subtitle colour */
    static int[] style = {1, 0, 0x202020, 0xFFFFFF, 0xD0E0FF};
    static SkinFrame itemFrame = new SkinFrame(Resources.screenBounds.width, fontHeights[1] * 2 + 9, 0x3060C0);
    /** playing, paused */
    static Image[] stateIcons = {icon(true), icon(false)};

    private static Image icon(boolean playing) {
        Image image = Image.createImage(10, 10);
        Graphics g = image.getGraphics();
        g.setColor(0x40A040);
        if (playing) {
            g.fillTriangle(1, 0, 1, 9, 9, 5);
        } else {
            g.fillRect(1, 0, 3, 10);
            g.fillRect(6, 0, 3, 10);
        }
        return image;
    }
}
