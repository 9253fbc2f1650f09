/*
 * Keeps a Vector of ListItem rows and a window onto it. topIndex is the first row shown and
 * currentIndex is the selection's position inside the window, so the selected item is their sum.
 * The selection methods move this pair, hold the selection near the threshold row while the list
 * can scroll, wrap at both ends, set PlatformInfo.needsRepaint on a change and reset the
 * text-scroll state. paint draws unselected rows one font line high and the selected row as a
 * taller skin frame with sprites, title, subtitle and a play-state mark, sliding overlong text
 * back and forth over successive frames.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrollable menu list.
 */
public final class ItemListView {

    /** Key of the item being drawn */
    private String itemKey = null;
    /** Left sprite of the item being drawn */
    private Sprite leftNode = null;
    /** Right sprite of the item being drawn */
    private Sprite rightNode = null;
    /** Extra left sprite of the item being drawn */
    private Sprite extraLeftNode = null;
    /** Extra right sprite of the item being drawn */
    private Sprite extraRightNode = null;
    /** The list of items */
    Vector items;
    /** The extent from which the number of visible rows is computed */
    private int width;
    /** The width of a list item */
    private int cellWidth;
    /** The height of a list item */
    private int cellHeight;
    /** Number of rows displayed on screen */
    int rowsVisible;
    /** The vertical distance between items */
    private int gap;
    /** Position of the selection among the displayed rows */
    private int currentIndex = 0;
    /** Index of the first displayed item */
    private int topIndex = 0;
    /** Row beyond which the list scrolls instead of moving the selection */
    private int threshold = 2;
    /** Is scrolling enabled? */
    private boolean scrolling;
    /** Scroll delay */
    private int delay;
    /** Number of pixels scrolled per frame */
    private int step;

    // State of the scrolling title and subtitle text
    private int titleTick;
    /**
     * A Dir value of true moves the text left on each step and false moves it back right. A Tick
     * counts frames waited before a move, and an Offset is the pixel shift, never above 0.
     */
    private boolean titleDir;
    private int titleOffset;
    private int subTick;
    private boolean subDir;
    private int subOffset;
    
    /** List item being drawn */
    private ListItem currentItem = null;
    /**
     * Copies of the fields of the row being drawn, refreshed for every row in paint.
     */
    private String title = null;
    private String sub = null;
    private Image icon = null;
    
    /** Icons marking the item that matches the player's track */
    private Image[] icons;
    /** Whether to draw the item number */
    boolean showIndex;
    /** Number label of the item being drawn */
    private String number;


    /** Constructor */
    public ItemListView(int width, int cellHeight, int gap) {
        items = new Vector();
        this.width = width;
        this.gap = gap;
        // Uses the cellHeight argument, not the skin height that loadSkin reads below. Example:
        // width 200, cellHeight 40 and font height 20 give 8 visible rows and a threshold of 4.
        rowsVisible = (this.width - cellHeight) / Skin.fontHeights[Skin.style[1]];
        threshold = rowsVisible / 2;
        currentIndex = 0;
        topIndex = 0;
        // loadSkin then replaces cellHeight with the skin frame's height, and resetScroll sets
        // both text directions to leftward.
        loadSkin();
        resetScroll();
    }

    /** Reads the item size and icons from the skin. */
    private void loadSkin() {
        // Skin.itemFrame is dereferenced with no null check, so it must be set before any list is
        // built.
        SkinFrame a = Skin.itemFrame;
        cellWidth = a.width;
        cellHeight = a.height;
        icons = Skin.stateIcons;
    }

    /** Copy constructor */
    public ItemListView(ItemListView listview) {
        // The new Vector holds the same ListItem objects, so changes to an item show in both
        // lists, while adding or removing items affects only one.
        int num_items = listview.items.size();
        items = new Vector(num_items);
        for (int i = 0; i < num_items; i++) {
            items.addElement((ListItem)listview.items.elementAt(i));
        }
        width = listview.width;
        cellWidth = listview.cellWidth;
        cellHeight = listview.cellHeight;
        rowsVisible = listview.rowsVisible;
        gap = listview.gap;
        currentIndex = listview.currentIndex;
        topIndex = listview.topIndex;
        threshold = listview.threshold;
        scrolling = listview.scrolling;
        delay = listview.delay;
        step = listview.step;
        showIndex = listview.showIndex;
        // Cell size and icons are reread from the skin rather than copied.
        loadSkin();
    }

    /** Appends an item to the list. */
    public final void addItem(ListItem item) {
        items.addElement(item);
    }

    /** Inserts an item at the front of the list. */
    public final void insertItem(ListItem item, int index) {
        // An empty list takes the item through addItem; a non-empty list gets it at position 0.
        if (items.size() <= 0) {
            addItem(item);
        } else {
            items.insertElementAt(item, 0);
        }
    }

    /** Moves the selection to the next item. */
    public final void selectNext() {
        if (items.size() <= 0) {
            return;
        }
        
        // The old index is kept so that a repaint is requested only when the selection actually
        // moves.
        int old_index = getSelectedIndex();
        
        // Once the selection reaches the threshold row, the window scrolls instead, as long as
        // rows remain below it. With 20 items, 8 rows and threshold 4, currentIndex climbs from 0
        // to 4, then topIndex climbs to 12, then currentIndex goes on to 7 for item 19.
        if (currentIndex >= threshold && topIndex + rowsVisible < items.size()) {
            topIndex++;
        } else {
            currentIndex++;
        }
        // Stepping past the last item wraps to the top. From item 19 above, currentIndex becomes 8
        // and 12 + 8 reaches 20, so both reset to 0.
        if (topIndex + currentIndex >= items.size()) {

            currentIndex = 0;
            topIndex = 0;
        }
        
        if (old_index != getSelectedIndex()) {
            PlatformInfo.needsRepaint = true;
        }
        resetScroll();
    }

    /** Moves the selection to the previous item. */
    public final void selectPrevious() {
        if (items.size() <= 0) {
            return;
        }
        
        int old_index = getSelectedIndex();
        
        // At or above the threshold row, the window scrolls up while it can; once topIndex is 0,
        // the selection itself moves.
        if (currentIndex <= threshold) {
            if (topIndex > 0) {
                topIndex--;
            } else {
                currentIndex--;
            }
        } else {
            currentIndex--;
        }
        // Moving above item 0 wraps to the last item with the window pinned to the bottom. For 20
        // items and 8 rows this gives currentIndex 7 and topIndex 12; for 3 items it gives
        // currentIndex 2 and topIndex 0.
        if (currentIndex < 0) {
            currentIndex = Math.min(rowsVisible, items.size()) - 1;
            topIndex = items.size() - currentIndex - 1;
        }
        if (old_index != getSelectedIndex()) {
            PlatformInfo.needsRepaint = true;
        }
        resetScroll();
    }

    /** Enables text scrolling with a fixed delay and step. */
    public final void startScroll(int delay, int step) {
        this.delay = 10;
        this.step = 2;
        scrolling = true;
    }

    /** Returns the index of the current selection */
    public final int getSelectedIndex() {
        return topIndex + currentIndex;
    }

    /** Sets the selected index. */
    public final void setSelectedIndex(int index) {
        // Out-of-range indexes are ignored and no repaint is requested.
        if (index < 0 || index >= items.size()) {
            return;
        }
        // Near the end the window is pinned to the last page; in between, the selection is held on
        // the threshold row. With 20 items, 8 rows and threshold 4, index 10 gives topIndex 6 and
        // currentIndex 4, index 17 (at least 16) gives topIndex 12 and currentIndex 5, and index 3
        // gives topIndex 0 and currentIndex 3.
        if (index > threshold && items.size() > rowsVisible) {
            if (index >= items.size() - threshold) {
                topIndex = items.size() - rowsVisible;
                currentIndex = index - topIndex;
            } else {
                currentIndex = threshold;
                topIndex = index - currentIndex;
            }
        } else {
            topIndex = 0;
            currentIndex = index;
        }
        
        PlatformInfo.needsRepaint = true;
        resetScroll();
    }

    /** Returns the currently selected item. */
    public final ListItem getSelectedItem() {
        // Returns null for an empty list; otherwise it relies on topIndex plus currentIndex
        // staying inside the list.
        return items == null || items.size() == 0 ? null : (ListItem)items.elementAt(getSelectedIndex());
    }

    /** Removes the specified item from the list*/
    public final void removeItem(int index) {
        if (index < 0 || index >= items.size())
            return;
        items.removeElementAt(index);
        // Removing the last element, or any element while the last one is selected, steps the
        // selection back. Otherwise topIndex and currentIndex stay, so the next item moves into
        // that position. If the list becomes empty, selectPrevious returns at once.
        if (index == items.size() || getSelectedIndex() == items.size()) {
            selectPrevious();
        }
        resetScroll();
    }

    /** Removes all items from the list. */
    public final void clear() {
        items.removeAllElements();
        currentIndex = topIndex = 0;
        resetScroll();
    }

    /** Draws the visible items, or only the selected item when ignore_top is false. */
    public final void paint(Graphics g, int x, int y, int width, int height, boolean ignore_top, PlayerState data) {
        // The caller's clip, color and font are saved here and restored at the end, since every
        // row narrows the clip and changes the font and color.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int x_start;
        int y_start;
        int x_end;
        int y_end;
        int c = g.getColor();
        Font old_font = g.getFont();
        
        int new_x = x;
        int new_y = y;      
        int textWidth = 0;
        
        g.setClip(x, y, width, height);
        int new_y2 = new_y;

        // x_start and y_start serve as the loop's first and past-last item. With ignore_top, rows
        // from topIndex are drawn, one more than rowsVisible, and the clip cuts off the extra one.
        // Otherwise only the selected row is drawn, moved down by its distance from topIndex in
        // unselected-row heights.
        if (ignore_top) {
            x_start = topIndex;
            y_start = Math.min(rowsVisible + topIndex + 1, items.size());
        } else {

            x_end = getSelectedIndex();
            y_start = Math.min(x_end + 1, items.size());
            // Example: a selection 3 rows below topIndex, with font height 20 and gap 4, starts at
            // y + 72.
            new_y2 = new_y + (x_end - topIndex) * (Skin.fontHeights[Skin.style[1]] + gap);
            x_start = x_end;
        }
        for (int i = x_start; i < y_start; i++) {

        
            currentItem = (ListItem)items.elementAt(i);
            title = currentItem.title;
            sub = currentItem.subtitle;
            itemKey = currentItem.key;
            icon = currentItem.icon;
            leftNode = currentItem.left;
            rightNode = currentItem.right;
            extraLeftNode = currentItem.extraLeft;
            extraRightNode = currentItem.extraRight;
            // Builds a two-digit, zero-based label: item 5 gives "05." and item 12 gives "12.".
            number = new StringBuffer().append(i < 10 ? new StringBuffer().append("0").append(i).toString() : new StringBuffer().append("").append(i).toString()).append(".").toString();

            
            // Each row resets the clip to the whole list area and then narrows it to its own cell.
            g.setClip(new_x, new_y, width, height);
            g.clipRect(new_x, new_y2, cellWidth, cellHeight);
            
            if (i == getSelectedIndex()) {
                // Here x_end and y_end are the left and right text edges: 10 pixels inside the
                // cell, then narrowed by the side sprites and the icon.
                x_end = new_x + 10;
                y_end = new_x + cellWidth - 10;
                
                if (Skin.itemFrame != null) {
                    TextUtil.drawFrame(Skin.itemFrame, new_x, new_y2, g);
                }
                if (leftNode != null) {
                    leftNode.paint(g, x_end, new_y2 + (cellHeight - leftNode.height) / 2);
                    x_end += leftNode.width;
                }
                if (rightNode != null) {
                    y_end -= rightNode.width;
                    rightNode.paint(g, y_end, new_y2 + (cellHeight - rightNode.height) / 2);
                }
                if (icon != null) {
                    g.drawImage(icon, x_end, new_y2 + (cellHeight - icon.getHeight()) / 2, 20);
                    x_end += icon.getWidth();
                }
                
                Font f2 = Skin.fonts[Skin.style[0]];
                int color = Skin.style[3];
                int a2 = Skin.fontHeights[Skin.style[0]];
                    
                g.setFont(f2);
                g.setColor(color);
                
                textWidth = y_end - x_end;
                // Splits the height left over by two text lines into thirds. With cellHeight 48
                // and font height 16, (48 - 32) / 3 = 5, so the title starts at row top + 6 and
                // the subtitle at title + 16 + 5. With no subtitle the title is centered at (48 -
                // 16) / 2 = 16.
                int item_bottom_offset = cellHeight - (a2 << 1);
                item_bottom_offset /= 3;
                int text_y = new_y2 + item_bottom_offset + 1;
                
                
                if (sub == null) {
                    text_y = new_y2 + (cellHeight - a2) / 2;
                }
                g.setClip(new_x, new_y, width, height);
                
                
                if (data != null) {

                    TrackInfo key;
                    // The mark goes on the item whose key equals the player's track path: icons[0]
                    // while playing, icons[1] otherwise. It is centered in the line below the
                    // title, since the subtraction binds before the shift.
                    if (data != null && (key = data.track) != null && itemKey.equals(key.path)) {
                        if (data.playing) {
                            g.drawImage(icons[0], x_end + 2, text_y + (a2 + item_bottom_offset) + (a2 - icons[0].getHeight() >> 1), 20);
                        } else {
                            g.drawImage(icons[1], x_end + 2, text_y + (a2 + item_bottom_offset) + (a2 - icons[1].getHeight() >> 1), 20);
                        }
                    }
                }
                
                g.clipRect(x_end, new_y2, textWidth, cellHeight);
                int x_offset;
                if (title != null) {
                    g.setClip(new_x, new_y, width, height);
                    g.setColor(color);
                    g.clipRect(x_end, new_y2, textWidth, cellHeight);
                    
                    // The extra 4 pixels act as a margin: a title counts as overlong when its
                    // width plus 4 exceeds textWidth.
                    x_offset = 4 + f2.stringWidth(title);
                    if (scrolling && i == getSelectedIndex() && x_offset > textWidth) {
                        // Each frame adds to the tick, and the offset moves by step only after
                        // more than delay frames. Moving left, it stops at -(x_offset -
                        // textWidth), flips direction and waits again; moving right, it stops at
                        // 0. Example: x_offset 120, textWidth 100 and step 2 take ten moves to
                        // reach -20.
                        if (titleTick++ > delay) {
                            if (titleDir) {
                                titleOffset -= step;
                                if (-titleOffset >= x_offset - textWidth) {
                                    titleOffset = -(x_offset - textWidth);

                                    titleDir = !titleDir;
                                    titleTick = 0;
                                }
                            } else {
                                titleOffset += step;
                                if (titleOffset >= 0) {
                                    titleOffset = 0;
                                    titleDir = !titleDir;
                                    titleTick = 0;
                                }
                            }
                        }
                        g.drawString(title, x_end + 2 + titleOffset, text_y, 20);
                    } else {
                        // Anchor 33 is HCENTER|BOTTOM, so with the bottom at text_y + a2 the
                        // centered text sits on the same line as the scrolled form, which is drawn
                        // with TOP|LEFT (20).
                        g.drawString(title, x_end + 2 + textWidth / 2, text_y + a2, 33);
                    }
                }

                // x_start is reused here as the subtitle's top line.
                x_start = text_y + a2 + item_bottom_offset;
                if (sub != null) {
                        g.setClip(new_x, new_y, width, height);
                    g.clipRect(x_end, new_y2, textWidth, cellHeight);

                    g.setColor(Skin.style[4]);
                    // Unlike the title, the subtitle's width has no 4-pixel margin, and it scrolls
                    // with its own tick, direction and offset.
                    x_offset = f2.stringWidth(sub);
                    if (scrolling && i == getSelectedIndex() && x_offset > textWidth) {
                        if (subTick++ > delay) {
                            if (subDir) {
                                subOffset -= step;
                                if (-subOffset >= x_offset - textWidth) {
                                    subOffset = -(x_offset - textWidth);
                                    subDir = !subDir;
                                    subTick = 0;
                                }
                            } else {
                                subOffset += step;
                                if (subOffset >= 0) {
                                    subOffset = 0;
                                    subDir = !subDir;
                                    subTick = 0;
                                }
                            }
                        }
                        g.drawString(sub, x_end + 2 + subOffset, x_start, 20);
                    } else {
                        g.drawString(sub, x_end + 2 + textWidth / 2, x_start + a2, 33);
                    }
                }
                // The selected row advances the next row by its full cell height, while unselected
                // rows advance by one font line.
                new_y2 += cellHeight + gap;

            } else {
                Font font2 = Skin.fonts[Skin.style[1]];
                int color2 = Skin.style[2];
                
                g.setFont(font2);
                int c2 = Skin.fontHeights[Skin.style[1]];
                x_end = new_x + 10;
                y_end = new_y2;
                // Unselected rows are clipped to one font line, 10 pixels in from each side of the
                // cell.
                g.clipRect(x_end, y_end, cellWidth - 20, c2);

                if (extraLeftNode != null || extraRightNode != null) {
                    if (extraLeftNode != null) {
                        extraLeftNode.paint(g, x_end, y_end + (c2 + gap - extraLeftNode.height) / 2);
                        x_end = x_end + extraLeftNode.width + 10;
                    }
                    if (extraRightNode != null) {
                        // x_start is reused, so the right sprite lands at x_end + cellWidth - its
                        // width - 10.
                        x_start = cellWidth - extraRightNode.width - 10;
                        extraRightNode.paint(g, x_end + x_start, y_end + (c2 + gap - extraRightNode.height) / 2);

                        g.clipRect(x_end, y_end, cellWidth - extraRightNode.width + 10, c2);
                    }
                }
                else if (data != null) {

                    TrackInfo key;
                    // When neither extra sprite is set, the current-track row gets the play-state
                    // icon and its title shifts right by the icon width plus 14; other rows show
                    // the number label when showIndex is set.
                    if (data != null && (key = data.track) != null && itemKey.equals(key.path)) {
                        int icon_y;
                        if (data.playing) {
                            icon_y = y_end + (c2 - icons[0].getHeight() >> 1);
                            g.drawImage(icons[0], x_end + 2, icon_y, 20);
                            x_end = x_end + 2 + icons[0].getWidth() + 12;
                        } else {
                            icon_y = y_end + (c2 - icons[1].getHeight() >> 1);
                            g.drawImage(icons[1], x_end + 2, icon_y, 20);
                            x_end = x_end + 2 + icons[1].getWidth() + 12;
                        }
                    } else {
                        if (showIndex) {
                            g.setColor(Skin.style[2]);
                            g.drawString(number, x_end, y_end, 20);

                            x_end = x_end + font2.stringWidth(number) + 5;
                        }
                    }
                }
                g.setColor(color2);
                g.drawString(title, x_end, y_end, 20);

                new_y2 += c2 + gap;
            }
        }
        g.setFont(old_font);
        g.setColor(c);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** Reset the slider text scrolling effect. */
    private void resetScroll() {
        // Called after every selection change, so the newly selected text starts unshifted and
        // first moves left once the delay has passed.
        titleTick = 0;
        titleDir = true;
        titleOffset = 0;

        subTick = 0;
        subDir = true;
        subOffset = 0;
    }

    /** Returns the rectangular bounding box of a list item. */
    public final int[] getItemBounds(int index, int offset_x, int offset_y) {
        if (index < 0 || index >= items.size())
            return null;
        int bounds[] = new int[4];
        bounds[0] = offset_x;
        // Uses the same row pitch as paint's unselected rows, raised by one gap. Index 5 with
        // topIndex 2, font height 20 and gap 4 gives offset_y + 3 * 24 - 4 = offset_y + 68. Width
        // and height come from the skin frame.
        bounds[1] = offset_y + (index - topIndex) * (Skin.fontHeights[Skin.style[1]] + gap) - gap;
        
        SkinFrame a = Skin.itemFrame;
        bounds[2] = a.width;
        bounds[3] = a.height;
        return bounds;
    }
}
