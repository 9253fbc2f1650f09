/** A filled rectangle of the skin, such as the frame of the selected row. */
public final class SkinFrame {

    int width;
    int height;
    int color;

    SkinFrame(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }
}
