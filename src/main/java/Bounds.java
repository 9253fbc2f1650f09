/** A width and a height. */
public final class Bounds {

    int width;
    int height;

    Bounds(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
