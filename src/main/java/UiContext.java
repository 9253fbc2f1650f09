import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A titled list of TrackItems with a selection, drawn on the main canvas. */
public final class UiContext {

    String title;
    int type;
    Vector items = new Vector();
    /** The selected index */
    int selectedIndex;
    boolean ready;
    /** The titles last set, whose selection is kept when they are set again */
    private String[] titles;

    public UiContext(String title, int type) {
        this.title = title;
        this.type = type;
    }

    /** One entry a title, with the name and icon of the same index when given. */
    final void setList(String[] titles, String[] names, Image[] icons) {
        items.removeAllElements();
        for (int i = 0; i < titles.length; i++) {
            items.addElement(new TrackItem(this, titles[i], names == null ? null : names[i], icons == null ? null : icons[i]));
        }
        if (titles != this.titles) {
            selectedIndex = 0;
        }
        this.titles = titles;
        PlatformInfo.needsRepaint = true;
    }

    /** The entry's title, or null when there is none. */
    final String resolve(int index) {
        return index < 0 || index >= items.size() ? null : ((TrackItem) items.elementAt(index)).title;
    }

    /** Moves the selection by step, wrapping at both ends. */
    final void move(int step) {
        if (items.size() > 0) {
            selectedIndex = (selectedIndex + step + items.size()) % items.size();
        }
    }

    final void paint(Graphics g, int x, int y, int width, int height) {
        TrackItem first = (TrackItem) (items.isEmpty() ? null : items.elementAt(0));
        int rowHeight = first == null ? 20 : first.height + 4;
        g.setColor(0x3060C0);
        g.fillRect(x, y, width, rowHeight);
        g.setColor(0xFFFFFF);
        g.drawString(title, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
        int rows = height / rowHeight - 1;
        int top = Math.max(0, selectedIndex - rows + 1);
        for (int i = top; i < items.size() && i < top + rows; i++) {
            TrackItem item = (TrackItem) items.elementAt(i);
            int rowY = y + (i - top + 1) * rowHeight;
            item.highlighted = i == selectedIndex;
            item.color = item.highlighted ? 0xFFFFFF : 0;
            if (item.highlighted) {
                g.setColor(0x3060C0);
                g.fillRect(x, rowY, width, rowHeight);
            }
            item.draw(x + 4, rowY + 2, g);
        }
    }
}
