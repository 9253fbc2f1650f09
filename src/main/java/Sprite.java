import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image drawn beside a list row. */
public final class Sprite {

    Image image;
    int width;
    int height;

    final void paint(Graphics g, int x, int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
