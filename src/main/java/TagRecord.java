/*
 * Holds index, count, title and artist strings plus a Vector of items that starts empty and grows
 * one slot at a time. getIndex and getCount parse their strings as ints, returning 0 for null or
 * empty and throwing NumberFormatException for non-numeric text.
 */
import java.util.Vector;

public final class TagRecord {

    String index;
    Vector items;
    String count;
    String title;
    String artist;

    public TagRecord() {
        this.items = new Vector(0, 1);
    }

    public final int getIndex() {
        if (this.index != null && !this.index.equals("")) {
            return Integer.parseInt(this.index);
        } else {
            return 0;
        }
    }

    public final int getCount() {
        if (this.count != null && !this.count.equals("")) {
            return Integer.parseInt(this.count);
        } else {
            return 0;
        }
    }
}
